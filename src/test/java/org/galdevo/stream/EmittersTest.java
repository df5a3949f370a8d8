/*
 * Drives pipelines whose source ends in a mocked emitter. terminateWithEmitter hands each source
 * item to the emitter, and emit(trigger) opens a child stream that receives what the stubbing
 * makes that trigger emit. The stubbing also fixes the commit result of the emitter and of each
 * trigger, and captured() lists the items the emitter received. The second test nests one emitter
 * under another and checks that each is told when its child streams are configured.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.List;

import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.pipeline.VoltDataEmitter;
import org.galdevo.stream.api.pipeline.VoltDataStreamBuilder;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.mock.StreamEmitterMock;
import org.junit.jupiter.api.Test;

/**
 * J8: an emitter ends a stream, and the stream of each trigger runs after it.
 */
class EmittersTest {

    @Test
    void eachTriggersStreamDeliversToItsOwnSink() {
        // Triggers are named mocks. The same instances go to the stubbing and to emit, so each
        // child stream matches its stubbed values.
        VoltDataTrigger hourly = StreamEmitterMock.createTrigger("hourly");
        VoltDataTrigger daily = StreamEmitterMock.createTrigger("daily");
        // forTriggerEmit sets what each trigger yields. The commit stubs answer COMMITTED for the
        // emitter as a whole and for each trigger.
        StreamEmitterMock.EmitterStubbing<String, Integer, VoltDataTrigger, VoltDataEmitter<String, Integer, VoltDataTrigger>> emitter =
                StreamEmitterMock.createEmitter(String.class, Integer.class, VoltDataTrigger.class)
                        .forTriggerEmit(hourly, 1, 2)
                        .forTriggerEmit(daily, 3)
                        .onCommitReturn(CommitResult.COMMITTED)
                        .onCommitReturn(hourly, CommitResult.COMMITTED)
                        .onCommitReturn(daily, CommitResult.COMMITTED);
        List<Integer> hourlySink = new ArrayList<>();
        List<Integer> dailySink = new ArrayList<>();
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> {
            // The builder returned by terminateWithEmitter is kept so that two child streams, one
            // per trigger, can branch from it.
            VoltDataStreamBuilder<Integer, VoltDataTrigger> triggers = stream
                    .consumeFromSource(Sources.collection("a", "b"))
                    .terminateWithEmitter(emitter.emitter());
            triggers.emit(hourly).processWith(value -> value * 10).terminateWithSink(value -> hourlySink.add(value));
            triggers.emit(daily).terminateWithSink(value -> dailySink.add(value));
        });
        // Executing twice reads the two-item collection twice, so the emitter captures four items.
        environment.execute();
        environment.execute();

        assertEquals(List.of("a", "b", "a", "b"), emitter.captured());
        // The hourly trigger yields 1 and 2 once per execution, not once per item, and the child
        // stream multiplies them by 10. Two executions therefore give 10, 20, 10, 20.
        assertEquals(List.of(10, 20, 10, 20), hourlySink);
        // The daily stream has no processing step, so its value 3 arrives unchanged once per
        // execution.
        assertEquals(List.of(3, 3), dailySink);
    }

    @Test
    void aChildStreamsOwnEmitterRunsItsChildrenAndIsToldItsSourcesAreConfigured() {
        VoltDataTrigger tick = StreamEmitterMock.createTrigger("tick");
        VoltDataTrigger tock = StreamEmitterMock.createTrigger("tock");
        StreamEmitterMock.EmitterStubbing<String, Integer, VoltDataTrigger, VoltDataEmitter<String, Integer, VoltDataTrigger>> first =
                StreamEmitterMock.createEmitter(String.class, Integer.class, VoltDataTrigger.class)
                        .forTriggerEmit(tick, 1)
                        .onCommitReturn(CommitResult.COMMITTED)
                        .onCommitReturn(tick, CommitResult.COMMITTED);
        // The second emitter takes Integer input because it consumes what the tick trigger of the
        // first one emits.
        StreamEmitterMock.EmitterStubbing<Integer, Integer, VoltDataTrigger, VoltDataEmitter<Integer, Integer, VoltDataTrigger>> second =
                StreamEmitterMock.createEmitter(Integer.class, Integer.class, VoltDataTrigger.class)
                        .forTriggerEmit(tock, 7)
                        .onCommitReturn(CommitResult.COMMITTED)
                        .onCommitReturn(tock, CommitResult.COMMITTED);
        List<Integer> grandchildSink = new ArrayList<>();
        TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection("a"))
                .terminateWithEmitter(first.emitter())
                .emit(tick)
                .terminateWithEmitter(second.emitter())
                .emit(tock)
                .terminateWithSink(value -> grandchildSink.add(value))).execute();

        // The tick trigger's value 1 is the only item the second emitter receives, and its tock
        // trigger's 7 reaches the grandchild sink.
        assertEquals(List.of(1), second.captured());
        assertEquals(List.of(7), grandchildSink);
        // Both emitters, not only the top one, get the configuredAllChildStreams call.
        verify(first.emitter()).configuredAllChildStreams(any());
        verify(second.emitter()).configuredAllChildStreams(any());
    }
}
