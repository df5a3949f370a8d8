package org.galdevo.stream.api;

import java.time.Duration;

import org.galdevo.stream.api.extension.CommitResult;

/**
 * Commits the items of a batch on behalf of an operator.
 *
 * @param <T> the type of the items
 */
public interface Committer<T> {

    CommitResult tryCommit();

    CommitResult tryCommitBefore(Duration timeout);

    /**
     * Names one attempt to commit a batch.
     */
    interface CommitHandle {

        long getBatchId();

        /**
         * The int handle together with the long batch id names one commit attempt.
         */
        int getHandle();
    }
}
