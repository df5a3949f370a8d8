/*
 * Wraps one stream function as a chain link. It records a trace of each incoming record, runs the
 * function with the next link as its output, and passes batch start and end signals to the
 * function first and then downstream.
 */
package org.galdevo.stream.execution;

import java.util.List;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;

/**
 * Internal consumer used to bind operators in runnable pipelines.
 * Consumer handles trace recording into {@link TestVoltEnvironment}
 * and passes failed records to the exception handler.
 */
public class InTestFunctionConsumer extends InTestBindingConsumer {
    private final VoltStreamFunction<Object, Object> delegate;
    private final InTestBindingConsumer downstream;
    private final String traceName;


    @SuppressWarnings("unchecked")
    public InTestFunctionConsumer(
            VoltStreamFunction<Object, Object> delegate,
            InTestBindingConsumer downstream,
            String traceName,
            ExceptionHandler exceptionHandler,
            TestVoltEnvironment environment) {
        super(exceptionHandler, environment);
        this.delegate = delegate;
        this.downstream = downstream;
        this.traceName = traceName;
        // Binding happens in the constructor, so the downstream link must exist first and chains
        // are built from the sink end backwards.
        delegate.initialize(downstream);
    }

    @Override
    void nextBatchStarts(long batchId, ExecutionContext context) {
        // The function is signalled before downstream, so a batch start reaches stages in chain
        // order.
        delegate.nextBatchStarts(batchId);
        downstream.nextBatchStarts(batchId, context);
    }

    @Override
    void batchProcessed(long batchId) {
        delegate.batchProcessed(batchId);
        downstream.batchProcessed(batchId);
    }

    @Override
    public void consume(Object output) {
        // Fetched for every record, so the environment must already hold an execution context.
        ExecutionContext executionContext = environment.getExecutionContext();
        try {
            executionContext
                    .execution()
                    .traceValue(traceName, output);
            delegate.process(output, downstream, executionContext);
        } catch (Exception ex) {
            // A failure in tracing or processing goes to the handler with just this one record and
            // is not rethrown, so the next record is still processed.
            exceptionHandler.handle(
                    List.of(output), executionContext, ex
            );
        }
    }
}
