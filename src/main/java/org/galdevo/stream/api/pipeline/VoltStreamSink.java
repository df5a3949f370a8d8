package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;

/**
 * Data containers for streaming functions. Use this to instantiate parameterized functions.
 * A Volt stream sink is similar to {@link VoltStreamFunction} which accepts an input, but an additional 
 * commit method might execute due to {@code commit()}.
 *
 * @param <T> - input type
 */

public interface VoltStreamSink<T> extends Operator {
    
    /**
     * Called when the next batch starts.
     * @param batchId
     * @param context
     */
    default public void nextBatchStarts(long batchId, ExecutionContext context) {
    	
    }

    /**
     * Perform delivery of an item to another system.
     * @param item is the data passing for each item of a batch
     * @param context is the {@link ExecutionContext} of the job
     */
    public abstract void consume(T item, ExecutionContext context);

    /**
     * Process all data that have been sent to this operator for a given {@code batchId}. This
     * does not guarantee processing completion of all previous and dependent operations 
     * @param batchId
     */
    default public void batchProcessed(long batchId) {
    	
    }

    /**
     * Verify perform last-round commit of the items in batches. The semantics of {@code commit}
     * is expected to ensure the action is an atomic transaction. Threrefore, the {@code commit}
     * would be called only once, and more than a successful return code would lead to same 
     * result of a single call.
     * 
     * @param batchId is the uniquely identified list of items in a single batch
     * @return the result of commit
     */
    default public CommitResult commit(long batchId, ExecutionContext context) {
        // By default every batch is reported as committed, without any delivery check.
        return CommitResult.COMMITTED;
    }

    @Override
    default public Type getType() {
        return Type.SINK;
    }
}
