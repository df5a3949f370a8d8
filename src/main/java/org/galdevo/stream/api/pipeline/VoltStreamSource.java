package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;

/**
 * Data containers for streaming functions. Use this to instantiate parameterized functions.
 *
 * @param <T> - output type
 */

public interface VoltStreamSource<T> extends Operator {
    
    /**
     * Perform retrieval from another system. 
     */
    public abstract void process(long batchId, Consumer<T> consumer, ExecutionContext context);

    /**
     * Verify perform last-round commit to ensure the results thus far are verified and durable
     * in case a failure puts the app into re-enactment mode. Commit is also an atomic operation in order
     * to satisfy the following two invariants.
     * <p>
     * Implementation Atomicity: Commit implementation may consume the batch of data more than once in order
     * to satisfy the only-once (EOS or exactly-once) semantics even after clusterwide failures and re-enactment.
     * Therefore, an implementation may run an async transform on each.
     * <p>
     * Ordering invariant among batches: Every implementation of {@link VoltStreamSource} must ensure to its completion
     * running the {@link #commit(long, ExecutionContext)} method. This applies to all iterations of a VoltStream job even after
     * re-enactment. In principle, {@link #commit(long, ExecutionContext)} function cannot give out until all the previous operations
     * in the stream computation graph finishes, and all upstream processing operators have called their {@code commit} back.
     * 
     * @param batchId is the uniquely identified list of items in a single batch
     * @return the result of commit
     */
    default public CommitResult commit(long batchId, ExecutionContext context) {
        // By default a batch counts as committed at once. Sources that need durability or
        // exactly-once replay must override this.
        return CommitResult.COMMITTED;
    }

    @Override
    default public Type getType() {
        return Type.SOURCE;
    }
}
