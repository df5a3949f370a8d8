package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltLifecycle;

/**
 * This is the type that implements the function accepts input and pushes output tuples to the 
 * downstream.
 * 
 *
 */
public interface StreamFunction extends VoltLifecycle, Operator {

    /**
     * Implementation must process a the input tuple and push zero or more tuples to the output consumer.
     * The context provides the detailed information about the engine execution.
     * 
     * @param input
     * @param out
     * @param cxt
     */
    public void process(Object input, Consumer<Object> out, ExecutionContext cxt);
    
    /**
     * Initialize is called when the pipeline is created.
     * If the function can push any tuples to downstream operators during initialization, the out parameter is passed to this method.
     * 
     * @param out
     */
    default void initialize(Consumer<Object> out) {
        //no-op
    }
    
    /**
     * Called before a batch starts, with that batch's ID. The default does nothing, so a function
     * that keeps no per-batch state need not override it.
     */
    default void nextBatchStarts(long batchId) {
        //no-op
    }
    
    /**
     * Called once the batch with this ID has been processed. It is the hook for flushing or
     * clearing per-batch state, and is a no-op by default.
     */
    default void batchProcessed(long batchId) {
        //no-op
    }
    
    @Override
    default Type getType() {
        // Marks every implementation as a function, so it receives input and may push output
        // downstream.
        return Type.FUNCTION;
    }
}
