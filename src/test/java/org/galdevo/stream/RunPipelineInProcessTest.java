package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.VoltStream;
import org.galdevo.stream.api.pipeline.VoltPipeline;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.junit.jupiter.api.Test;

/**
 * J1: a pipeline runs in-process, once, in the calling thread.
 */
class RunPipelineInProcessTest {

    /**
     * Emits the same two words on every batch; batchId and context are ignored.
     */
    static final VoltStreamSource<String> WORDS = (batchId, consumer, context) -> {
        consumer.consume("a");
        consumer.consume("bb");
    };

    @Test
    void runsSourceFunctionsAndSinkAndTracesEachStage() {
        List<Integer> received = new ArrayList<>();
        VoltPipeline pipeline = stream -> stream
                .consumeFromSource(WORDS)
                .processWith(String::toUpperCase)
                .processWith(String::length)
                .terminateWithSink(item -> received.add(item));

        // Building the environment runs nothing; the source and sink only see items on execute.
        TestVoltEnvironment environment = TestVoltEnvironment.get(pipeline);
        environment.execute();

        assertEquals(List.of(1, 2), received);
        assertEquals(List.of(1, 2), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertEquals(List.of("a", "bb"), environment.getEmittedValuesFor(TestVoltEnvironment.SOURCE));
        // Values traced under "FUNCTION2" are the upper-cased words, and no other function name is
        // traced.
        assertEquals(List.of("A", "BB"), environment.getEmittedValuesFor("FUNCTION2", String.class));
        assertEquals(Set.of("SOURCE", "FUNCTION2", "SINK"), environment.getTraceableNames());
    }

    @Test
    void createStreamBuildsWithoutRunning() {
        List<String> received = new ArrayList<>();
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(WORDS)
                .terminateWithSink(item -> received.add(item)));

        VoltStream stream = environment.createStream();

        // createStream builds the stream without running it: it has no steps and the sink has
        // received nothing.
        assertEquals(0, stream.getSteps().size());
        assertTrue(received.isEmpty());
    }

    @Test
    void pipelineWithoutSinkFailsWithItsMessage() {
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .withName("no-sink")
                .consumeFromSource(WORDS)
                .processWith(String::trim));

        // The missing sink is reported only on execute, and the message carries the name given by
        // withName.
        VoltEnvironment.VoltStreamException error = assertThrows(VoltEnvironment.VoltStreamException.class, environment::execute);
        assertEquals("Stream definition is missing a sink. Could not instantiate a stream: 'no-sink'", error.getMessage());
    }
}
