/*
 * Runs one pipeline whose processing step passes an item on, throws, or sends it to a sink by
 * name, and checks where each item ends up. Error handling is set through stream.onError(). The
 * exception handler gets the failing inputs, the context and the error. Named sinks are registered
 * under the names that context.execution().emit looks up.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.List;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.mock.StreamSinkMock;
import org.junit.jupiter.api.Test;

/**
 * J6: failed records reach the exception handler, and functions emit to named sinks.
 */
class ErrorHandlingTest {

    @Test
    void failuresGoToTheHandlerAndEmittedItemsToTheirNamedSink() {
        List<String> failed = new ArrayList<>();
        List<Object> audit = new ArrayList<>();
        // The alerts sink gets no items, yet it is stubbed to commit because it still joins the
        // batch lifecycle.
        StreamSinkMock.SinkStubbing<Object, ?> alerts = StreamSinkMock.createSink().onCommitReturn(CommitResult.COMMITTED);
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> {
            // The handler records the first failing input together with the error message. A
            // failure does not stop the batch: "last" still reaches the sink after two failures.
            stream.onError()
                    .setExceptionHandler((inputs, context, error) -> failed.add(inputs.get(0) + ": " + error.getMessage()))
                    .addNamedSink("audit", item -> audit.add(item))
                    .addNamedSink("alerts", alerts.getSink());
            stream.consumeFromSource(Sources.collection("ok", "bad", "audit-1", "lost", "last"))
                    .processWith((String item, Consumer<String> out, ExecutionContext context) -> {
                        switch (item) {
                            case "bad" -> throw new IllegalArgumentException("bad item");
                            // emit sends the item to the named sink instead of the step's output,
                            // so "audit-1" never reaches the main sink.
                            case "audit-1" -> context.execution().emit("audit", item);
                            // An unknown sink name makes emit fail, and that failure reaches the
                            // exception handler like a thrown exception.
                            case "lost" -> context.execution().emit("nowhere", item);
                            default -> out.consume(item);
                        }
                    })
                    .terminateWithSink(Sinks.blackhole());
        });
        environment.execute();

        // The environment records what reaches the main sink even though that sink is a blackhole.
        assertEquals(List.of("ok", "last"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertEquals(List.of("audit-1"), audit);
        assertEquals(List.of("bad: bad item", "lost: Cannot emit message because sink name 'nowhere' doesn't exist"), failed);
        // A named sink takes part in batch start and end even when nothing is emitted to it.
        verify(alerts.getSink()).nextBatchStarts(anyLong(), any());
        verify(alerts.getSink()).batchProcessed(anyLong());
    }
}
