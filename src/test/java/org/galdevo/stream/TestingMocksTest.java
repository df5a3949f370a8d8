package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.mock.EmitOnDemandSource;
import org.galdevo.stream.execution.mock.StreamFunctionMock;
import org.galdevo.stream.execution.mock.StreamSinkMock;
import org.galdevo.stream.execution.mock.StreamSourceMock;
import org.galdevo.stream.extension.ConfigurableSourceProducer;
import org.junit.jupiter.api.Test;

/**
 * J9: the mocks a user's tests drive a pipeline with, and a user's own configurator.
 */
class TestingMocksTest {

    /**
     * A user's configurator, made into a source by the producer the test registers.
     */
    record Greetings(String text) implements VoltStreamSourceConfigurator<String> {
    }

    @Test
    void sourceFunctionAndSinkMocksDriveAPipeline() {
        // The source yields "a" and "b", and its commit returns COMMITTED.
        StreamSourceMock.SourceStubbing<String, VoltStreamSource<String>> source = StreamSourceMock.createSource(String.class);
        source.produce("a", "b");
        source.onCommitReturn(CommitResult.COMMITTED);
        // The mocked function upper-cases each value.
        VoltStreamFunction<String, String> upper = StreamFunctionMock.create(String.class, String.class)
                .process(value -> value.toUpperCase()).getFunction();
        StreamSinkMock.SinkStubbing<String, VoltStreamSink<String>> sink = StreamSinkMock.createSink(String.class)
                .onCommitReturn(CommitResult.COMMITTED);

        TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(source.source())
                .processWith(upper)
                .terminateWithSink(sink.getSink())).execute();

        // The sink mock captures what reached it after the function ran.
        assertEquals(List.of("A", "B"), sink.captured(String.class));
    }

    @Test
    void emitOnDemandEmitsWhatWasQueuedAndCancelsOnceClosed() {
        EmitOnDemandSource<String> source = new EmitOnDemandSource<>();
        // The same environment is executed twice, and the source keeps its queue between runs.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(source)
                .terminateWithSink(Sinks.blackhole()));
        source.emit("first");
        environment.execute();
        // The source is still open, so the first run ends without cancelling the stage.
        assertFalse(environment.stageHadBeenCancelled());

        source.emit("second");
        // Closing after queuing still lets "second" be emitted; the run then cancels the stage.
        source.close();
        environment.execute();
        assertTrue(environment.stageHadBeenCancelled());
        // The sink trace accumulates over both runs.
        assertEquals(List.of("first", "second"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }

    @Test
    void aRegisteredProducerMakesTheUsersConfiguratorItsSource() {
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(new Greetings("hello"))
                .terminateWithSink(Sinks.blackhole()));
        ConfigurableSourceProducer<Greetings> producer = greetings -> Sources.collection(greetings.text());
        // The producer is registered after get() and before execute(). It turns Greetings into a
        // collection source of its text, so "hello" reaches the sink.
        environment.register(Greetings.class, producer);
        environment.execute();

        assertEquals(List.of("hello"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }
}
