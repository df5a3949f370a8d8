/*
 * Typed function whose setup and batch hooks all default to no-ops, so only process must be
 * written.
 */
package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;

@FunctionalInterface
public interface VoltFunction<I, O> extends VoltLifecycle {
    
    default void initialize(Consumer<O> out) {
        //no-op
    }
    
    default void nextBatchStarts(long batchId) {
        //no-op
    }
    
    /**
     * The only abstract method, which lets a lambda implement this type.
     */
    void process(I input, Consumer<O> out, ExecutionContext cxt);
    
    default void batchProcessed(long batchId) {
        //no-op
    }
}
