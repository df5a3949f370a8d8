package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.ExecutionContext;

/**
 * This type of functions operates on the batch of input tuples and does not produce 
 * any output. So it is the end of the pipeline. Typically these functions either save 
 * data into some external system or publishing it. 
 * 
 *
 */
public interface StreamSink extends Operator {

    /**
     * The implementation must process a input record.
     * The context provides the detailed information about the engine execution.
     * @param input
     * @param cxt
     */
    public void consume(Object input, ExecutionContext cxt);
    
    
    /**
     * Notify that the engine will be executing the batch with ID batchId
     * 
     * @param batchId
     */
    default void nextBatchStarts(long batchId) {
        //no-op
    }
    
    /**
     * Notify that the engine completed processing the batch with ID batchId
     * 
     * @param batchId
     */
    default void batchProcessed(long batchId) {
        //no-op
    }
    
    /**
     * Commit the batch with ID batchId and return the result of the commit.
     * By default the batch is reported as committed.
     * 
     * @param batchId
     * @param cxt
     */
    default CommitResult commit(long batchId, ExecutionContext cxt) {
        // Reports success without doing any work. A sink that writes to an external system must
        // override this if the batch can fail to persist.
        return CommitResult.COMMITTED;
    }
    
    /**
     * Sinks end the pipeline, so they take input and never push tuples downstream.
     */
    @Override
    default Type getType() {
        return Type.SINK;
    }
}
