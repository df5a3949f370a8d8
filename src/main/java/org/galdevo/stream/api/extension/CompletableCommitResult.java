package org.galdevo.stream.api.extension;

import java.util.List;

/**
 * A commit result that its owner completes.
 */
public interface CompletableCommitResult extends CommitResult {

    /**
     * Marks the batch with this id as committed.
     */
    void complete(long batchId);

    void completeExceptionally(long batchId, List<?> affectedMessages, Throwable cause);
}
