/*
 * Identifies one attempt at a batch by its batch id and an attempt number that starts at 0 and
 * rises by one for each handle built from a previous one, so two attempts at the same batch stay
 * distinct.
 */
package org.galdevo.stream.execution;

import java.util.StringJoiner;

import org.galdevo.stream.api.Committer;

/**
 * Implementation of {@link Committer.CommitHandle} holding a batch id and a handle counter.
 */
public class BatchCommitHandle implements Committer.CommitHandle {
    private final long batchId;
    private final int handle;

    public BatchCommitHandle(long batchId) {
        this.batchId = batchId;
        this.handle = 0;
    }

    public BatchCommitHandle(Committer.CommitHandle previous) {
        this.batchId = previous.getBatchId();
        // Keeps the batch id and adds one: from batch 7, handle 2, the new handle is batch 7,
        // handle 3.
        this.handle = previous.getHandle() + 1;
    }

    @Override
    public long getBatchId() {
        return this.batchId;
    }

    @Override
    public int getHandle() {
        return this.handle;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", BatchCommitHandle.class.getSimpleName() + "{", "}")
                .add("batchId=" + getBatchId())
                .add("handle=" + getHandle())
                .toString();
    }
}
