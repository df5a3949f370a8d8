/*
 * Provides a commit result that test code completes by hand, either successfully, with a failure
 * cause or by timeout, and that reports the outcome to an optional asynchronous handler. The done
 * flag moves from false to true once per cycle, and whichever completion call flips it first fixes
 * the outcome. Completion and handler registration are synchronized, so the handler is called once
 * whichever comes first. resetToUncommitted returns the object to its initial state for reuse.
 */
package org.galdevo.stream.execution;

import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.CompletableCommitResult;

public class TestableCommitResult implements CompletableCommitResult {

    /**
     * Used only in toString, to tell instances apart in test output.
     */
    private final String name;
    private final AtomicBoolean done = new AtomicBoolean(false);
    private volatile CommitResult.AsynchronousResultHandler handler;
    private volatile Runnable timeoutHandler;

    /**
     * The result fields below are written only inside synchronized completion methods, after the
     * done flag has been flipped.
     */
    private Throwable cause;
    private long batchId;
    private boolean isAsync = false;
    private List<?> affectedMessages;

    public TestableCommitResult() {
        this(UUID.randomUUID().toString());
    }

    public TestableCommitResult(String name) {
        this.name = name;
    }

    @Override
    public boolean isDone() {
        return done.get();
    }

    @Override
    public boolean isAsync() {
        return isAsync;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
    @Override
    public List<?> getAffectedMessages() {
        return affectedMessages;
    }

    public void setTimeoutHandler(Runnable timeoutHandler) {
        this.timeoutHandler = timeoutHandler;
    }

    @Override
    public synchronized void handleAsynchronously(CommitResult.AsynchronousResultHandler handler) {
        this.isAsync = true;
        this.handler = handler;
        // A result completed before the handler is attached still reaches it here, so registering
        // late does not lose the callback; as both sides hold the lock, only one of them calls it.
        if (done.get()) {
            handler.handleResult(this);
        }
    }

    @Override
    public synchronized void completeExceptionally(long batchId, List<?> affectedMessages, Throwable throwable) {
        // Later completions are ignored: complete(5) followed by timeout() leaves cause null and
        // batchId 5.
        if (done.compareAndSet(false, true)) {
            this.batchId = batchId;
            this.cause = throwable;
            this.affectedMessages = affectedMessages;
            if (handler != null) {
                handler.handleResult(this);
            }
        }
    }

    @Override
    public synchronized void complete(long batchId) {
        if (done.compareAndSet(false, true)) {
            this.batchId = batchId;
            this.cause = null;
            if (handler != null) {
                handler.handleResult(this);
            }
        }
    }

    public synchronized void timeout() {
        if (done.compareAndSet(false, true)) {
            // Timeout leaves batchId and affectedMessages untouched, and the timeout handler runs
            // before the result handler sees the timed-out result.
            this.cause = new CommitResult.CommitTimeoutException("Timed out while waiting for completion");
            if (timeoutHandler != null) {
                timeoutHandler.run();
            }
            if (handler != null) {
                handler.handleResult(this);
            }
        }
    }

    /**
     * Clears both handlers as well, so a reused instance must have them registered again.
     */
    public void resetToUncommitted() {
        done.set(false);
        batchId = 0;
        cause = null;
        affectedMessages = null;
        timeoutHandler = null;
        handler = null;
        isAsync = false;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", TestableCommitResult.class.getSimpleName() + "[", "]")
            .add("name='" + name + "'")
            .add("done=" + done)
            .add("isAsync=" + isAsync)
            .add("cause=" + cause)
            .toString();
    }
}
