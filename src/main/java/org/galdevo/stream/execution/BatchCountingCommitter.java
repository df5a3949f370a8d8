/*
 * Decides when an operator's share of a batch is committed by counting events: markConsumed raises
 * a consumed count, each onSuccess or onFailure raises a received count, and the commit result
 * completes when the two match. trackResponsesFor must run first for each batch; it clears the
 * counters and issues a commit handle, and responses carrying any other handle are ignored.
 * tryCommit and tryCommitBefore take a fresh result from the execution context, and completion is
 * checked both there and after each response, so whichever comes last completes it. Any failure
 * turns the outcome into a VoltCommitException listing the failed events.
 */
package org.galdevo.stream.execution;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.galdevo.stream.api.Committer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.CompletableCommitResult;
import org.galdevo.stream.execution.util.VisibleForTesting;

public class BatchCountingCommitter<T> implements Committer<T> {
    private final AtomicInteger consumedCounter;
    private final AtomicInteger receivedCounter;
    /**
     * A concurrent set, because responses may be added from several threads at once; it holds the
     * failed events for the current handle.
     */
    private final Set<T> affectedMessages = ConcurrentHashMap.newKeySet();
    private final ExecutionContext context;
    /**
     * Volatile so a response thread sees the latest result, handle and failure set by the batch
     * thread.
     */
    private volatile CompletableCommitResult commitResult;
    private volatile CommitHandle commitHandle;
    private volatile Throwable exception;

    public static <T> BatchCountingCommitter<T> create(ExecutionContext context) {
        return new BatchCountingCommitter<>(context);
    }

    private BatchCountingCommitter(ExecutionContext context) {
        this.consumedCounter = new AtomicInteger(0);
        this.receivedCounter = new AtomicInteger(0);
        this.context = context;
    }

    @VisibleForTesting
    public CommitHandle getCommitHandle() {
        return commitHandle;
    }

    public CommitHandle trackResponsesFor(long batchId) {
        // cleanup
        this.commitResult = null;
        this.exception = null;
        this.consumedCounter.set(0);
        this.receivedCounter.set(0);
        this.affectedMessages.clear();

        // The same batch id again starts a new attempt: the handle number rises so replies to the
        // older attempt fail canProcess, while a different batch starts at handle 0.
        if (this.commitHandle != null && this.commitHandle.getBatchId() == batchId) {
            // bump handle
            var old = Objects.requireNonNull(commitHandle, "Commit handle cannot be null");
            commitHandle = new BatchCommitHandle(old);
        } else {
            // new handle for a new batch
            commitHandle = new BatchCommitHandle(batchId);
        }

        return this.commitHandle;
    }

    public void markConsumed(T event) {
        consumedCounter.incrementAndGet();
    }

    public boolean canProcess(CommitHandle other) {
        // Both parts must match: once the committer is at batch 5, handle 1, a reply for batch 5,
        // handle 0 is rejected.
        Objects.requireNonNull(commitHandle, "Commit handle cannot be null, call #trackResponsesFor first");
        return commitHandle.getBatchId() == other.getBatchId() && commitHandle.getHandle() == other.getHandle();
    }

    public boolean hasCommitted() {
        Objects.requireNonNull(commitResult, "Commit result cannot be null, call #tryCommit first");
        return commitResult.isDone();
    }

    @Override
    public CommitResult tryCommit() {
        // Each call replaces the result, and tryComplete runs at once because every response may
        // already be in; for example, 0 consumed and 0 received completes immediately.
        this.commitResult = context.execution().nextCommitResult();
        this.tryComplete(this.commitHandle);
        return this.commitResult;
    }

    @Override
    public CommitResult tryCommitBefore(Duration timeout) {
        this.commitResult = context.execution().nextCommitResult(timeout);
        this.tryComplete(this.commitHandle);
        return this.commitResult;
    }

    public void onSuccess(CommitHandle handle) {
        onSuccess(handle, 1);
    }

    public void onSuccess(CommitHandle handle, int numberOfEvents) {
        if (canProcess(handle)) {
            // Counts events, not calls: onSuccess(handle, 10) adds 10.
            this.receivedCounter.accumulateAndGet(numberOfEvents, Integer::sum);
            this.tryComplete(handle);
        }
    }

    public void onSuccess(CommitHandle commitHandle, T event) {
        onSuccess(commitHandle, 1);
    }

    public void onSuccess(CommitHandle commitHandle, T[] events) {
        onSuccess(commitHandle, events.length);
    }

    public void onSuccess(CommitHandle commitHandle, List<T> events) {
        onSuccess(commitHandle, events.size());
    }

    public void onFailure(CommitHandle handle, Throwable throwable, T event) {
        // This is a set, so an equal event reported twice appears once among the affected
        // messages. A late response for an older handle adds nothing to the current batch.
        if (canProcess(handle)) {
            this.affectedMessages.add(event);
        }
        // The count goes through the private overload, which checks the handle again, so a reply
        // with an old handle changes nothing.
        onFailure(handle, throwable, 1);
    }

    public void onFailure(CommitHandle handle, Throwable throwable, T[] events) {
        if (canProcess(handle)) {
            Collections.addAll(this.affectedMessages, events);
        }
        onFailure(handle, throwable, events.length);
    }

    public void onFailure(CommitHandle handle, Throwable throwable, List<T> events) {
        if (canProcess(handle)) {
            this.affectedMessages.addAll(events);
        }
        onFailure(handle, throwable, events.size());
    }

    @VisibleForTesting
    CommitResult getCommitResult() {
        return commitResult;
    }

    private synchronized void onFailure(CommitHandle commitHandle, Throwable throwable, int numberOfRows) {
        if (canProcess(commitHandle)) {
            // One VoltCommitException collects every failure cause as a suppressed exception;
            // failures arriving together on several threads take turns, so none is lost.
            if (exception == null) {
                exception = new VoltEnvironment.VoltCommitException("Could not commit all messages");
            }
            if (throwable != null) {
                exception.addSuppressed(throwable);
            }

            // Failed events count as received too, so a batch with failures still finishes and
            // completes exceptionally.
            this.receivedCounter.accumulateAndGet(numberOfRows, Integer::sum);
            tryComplete(commitHandle);
        }
    }

    @VisibleForTesting
    void tryComplete(CommitHandle handle) {
        if (canProcess(handle)) {
            // With no result yet, or one already done, nothing completes; early responses only
            // move the counters, and a result completes only once.
            var resultIsValid = commitResult != null && !commitResult.isDone();

            // if everything
            // has been consumed and everything has been received
            // and the commit result is still valid
            // complete if not already completed
            if (resultIsValid && batchFinished()) {
                if (exception == null) {
                    commitResult.complete(handle.getBatchId());
                } else {
                    // List.copyOf fixes the reported events, so additions after completion do not
                    // change them.
                    commitResult.completeExceptionally(handle.getBatchId(), List.copyOf(affectedMessages), exception);
                }
            }
        }
    }

    private boolean batchFinished() {
        // For example, three markConsumed calls, then onSuccess(handle, 2) and one failed event,
        // give 3 received against 3 consumed.
        return consumedCounter.get() == receivedCounter.get();
    }
}
