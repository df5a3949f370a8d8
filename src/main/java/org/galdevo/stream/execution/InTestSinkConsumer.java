/*
 * Final link of the in-test consumer chain: it forwards the batch start and end calls to the
 * wrapped sink and passes each value to it after tracing that value under the SINK name, which is
 * the trace the run's commit reads its data from.
 */
package org.galdevo.stream.execution;

import java.util.List;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * A consumer which is designated to {@link VoltStreamSink}.
 */
public class InTestSinkConsumer extends InTestBindingConsumer {

    private final VoltStreamSink<Object> sink;

    public InTestSinkConsumer(
            VoltStreamSink<Object> sink,
            ExceptionHandler exceptionHandler,
            TestVoltEnvironment environment
    ) {
        super(exceptionHandler, environment);
        this.sink = sink;
    }

    @Override
    void nextBatchStarts(long batchId, ExecutionContext context) {
        sink.nextBatchStarts(batchId, context);
    }

    @Override
    void batchProcessed(long batchId) {
        sink.batchProcessed(batchId);
    }

    @Override
    public void consume(Object output) {
        final ExecutionContext executionContext = environment.getExecutionContext();
        // A failure in either the trace or the sink goes to the exception handler together with
        // the single value that caused it, instead of reaching the caller, unless the handler
        // throws.
        try {
            executionContext.execution().traceValue(Operator.Type.SINK.name(), output);
            sink.consume(output, executionContext);
        } catch (Exception ex) {
            exceptionHandler.handle(List.of(output), executionContext, ex);
        }
    }
}
