/*
 * Base type for the links of an in-test operator chain. Each link is a Consumer of records that
 * also receives batch start and end signals, and it keeps the exception handler and test
 * environment its subclasses use.
 */
package org.galdevo.stream.execution;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.ExceptionHandler;

/**
 * Internal consumer used to bind operators in runnable pipelines{@link Consumer}
 */
public abstract class InTestBindingConsumer implements Consumer<Object> {
    final ExceptionHandler exceptionHandler;
    final TestVoltEnvironment environment;

    public InTestBindingConsumer(ExceptionHandler exceptionHandler, TestVoltEnvironment environment) {
        this.exceptionHandler = exceptionHandler;
        this.environment = environment;
    }

    abstract void nextBatchStarts(long batchId, ExecutionContext context);

    abstract void batchProcessed(long batchId);
}
