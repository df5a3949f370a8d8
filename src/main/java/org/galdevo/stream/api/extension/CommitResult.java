package org.galdevo.stream.api.extension;

import java.util.List;

/**
 * The result of committing a batch; it may complete later.
 */
public interface CommitResult {

    /**
     * A batch committed at once.
     */
    CommitResult COMMITTED = fromException(null);

    /**
     * A batch that failed at once with the given cause; with no cause it committed.
     */
    static CommitResult fromException(Throwable cause) {
        // Always done, so handleAsynchronously runs the handler at once on the calling thread, and
        // getCause alone tells success from failure.
        return new CommitResult() {
            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Throwable getCause() {
                return cause;
            }

            @Override
            public List<?> getAffectedMessages() {
                // Empty even when a cause is given, so a failure made here names no messages.
                return List.of();
            }

            @Override
            public void handleAsynchronously(AsynchronousResultHandler handler) {
                handler.handleResult(this);
            }
        };
    }

    boolean isDone();

    /**
     * True while the result waits for an asynchronous completion.
     */
    default boolean isAsync() {
        return false;
    }

    /**
     * Null when the batch committed.
     */
    Throwable getCause();

    List<?> getAffectedMessages();

    /**
     * Calls the handler once the result is done.
     */
    void handleAsynchronously(AsynchronousResultHandler handler);

    @FunctionalInterface
    interface AsynchronousResultHandler {
        void handleResult(CommitResult result);
    }

    /**
     * A commit that did not complete in time.
     */
    class CommitTimeoutException extends RuntimeException {
        public CommitTimeoutException(String message) {
            super(message);
        }
    }
}
