/*
 * Drives the commit of one batch through three stages in a fixed order: the main sink, then the
 * alternative sinks reported by the compound sink, then the source, each of which may finish at
 * once or later through a callback. progress records the stage left pending, so a later commit
 * call resumes there instead of restarting, and uncommittedResults holds that stage's results;
 * commit skips a whole cycle while any of them is still asynchronous. Main sink failures go to the
 * exception handler with the affected messages, while stopping failures are kept in commitFailure.
 * Listeners added with addListener run when a cycle stops, at a failure or once the source is
 * done, and are then dropped.
 */
package org.galdevo.stream.execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.Committer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.CompletableCommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.util.VisibleForTesting;

class BatchAsyncCommitter {
    private static final Logger LOG = LoggerFactory.getLogger(BatchAsyncCommitter.class);
    /**
     * Used when the compound sink returns null or an empty list: its single COMMITTED entry lets
     * the alt-sink stage count one success and move on to the source.
     */
    private static final List<CommitResult> ALL_COMMITTED_RESULTS = List.of(CommitResult.COMMITTED);
    /**
     * One committer per operator, created on first request and reused for every later batch.
     */
    private final Map<Operator, Committer<Object>> commiters = new HashMap<>();
    private final ExecutionContext executionContext;
    private final VoltEnvironmentInternal environment;
    private final ExceptionHandler exceptionHandler;
    private final VoltStreamSource<Object> source;
    private final VoltStreamSink<Object> sink;
    private final CompoundSink compoundSink;
    private final List<Runnable> commitListeners = new ArrayList<>();
    /**
     * Makes commit fail whatever is pending and makes sinkCommitted stop at any sink failure; only
     * resetCommitterState clears it.
     */
    private boolean inShortCircuitedMode = false;
    private long batchId;
    private List<Object> consumed;
    /**
     * Results of the stage now pending; an empty list means nothing blocks the next cycle.
     */
    private List<CommitResult> uncommittedResults = List.of();
    /**
     * Successful alt-sink results seen in the current cycle, compared against the size of
     * uncommittedResults.
     */
    private int resultCounter = 0;
    private Throwable commitFailure;

    enum Progress {
        AWAITING_MAIN_SINK_COMMIT,
        AWAITING_ALT_SINK_COMMIT,
        AWAITING_SOURCE_COMMIT,
        COMMITTED
    }

    /**
     * Starting at COMMITTED makes the first commit call begin with the main sink.
     */
    private Progress progress = Progress.COMMITTED;

    BatchAsyncCommitter(ExecutionContext executionContext,
                        VoltEnvironmentInternal environment,
                        ExceptionHandler exceptionHandler,
                        VoltStreamSource<Object> source,
                        VoltStreamSink<Object> sink,
                        CompoundSink compoundSink) {
        this.executionContext = executionContext;
        this.environment = environment;
        this.exceptionHandler = exceptionHandler;
        this.sink = sink;
        this.compoundSink = compoundSink;
        this.source = source;
    }

    public void addListener(Runnable listener) {
        commitListeners.add(listener);
    }

    public boolean hasCommitted() {
        return progress == Progress.COMMITTED;
    }

    public boolean commitInProgress() {
        return !hasCommitted();
    }

    Throwable getCommitFailure() {
        return commitFailure;
    }

    public void enterShortCircuitedMode() {
        inShortCircuitedMode = true;
    }

    /**
     * Drops pending results without completing them, so the next commit starts again at the main
     * sink.
     */
    public void resetCommitterState() {
        progress = Progress.COMMITTED;
        uncommittedResults = List.of();
        inShortCircuitedMode = false;
    }

    public <T> Committer<T> createCommitterFor(Operator operator) {
        // computeIfAbsent returns the committer already made for an operator seen before, so
        // repeated calls share one set of counters.
        return (Committer<T>) commiters.computeIfAbsent(operator, key -> BatchCountingCommitter.create(executionContext));
    }

    public void commit(long batchId, List<Object> sinksUncommittedData) {
        // The early return happens before batchId and consumed are assigned, so the batch passed
        // in a skipped call is not recorded.
        if (!canRunNextCommitCycle()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("For batch {} still awaiting for operators to complete commit asynchronously, progress is {}", batchId, progress);
            }
            return;
        }
        // These per-cycle values are reset before dispatch: tryCommitSource compares resultCounter
        // with the new result list, and an old commitFailure would otherwise outlive a successful
        // cycle.
        this.batchId = batchId;
        this.consumed = sinksUncommittedData;
        this.resultCounter = 0;
        this.commitFailure = null;
        this.uncommittedResults = List.of();
        // Resumes at the stage left pending: if the previous cycle stopped on an alt sink failure,
        // progress is AWAITING_ALT_SINK_COMMIT and this call skips the main sink, committing the
        // alt sinks for the new batchId.
        switch (progress) {
            // AWAITING_MAIN_SINK_COMMIT is left behind when sinkCommitted stops on a short-circuit
            // or not-ready failure, so the sink is committed again.
            case AWAITING_MAIN_SINK_COMMIT:
            case COMMITTED: {
                commitSink();
                break;
            }
            case AWAITING_SOURCE_COMMIT: {
                commitSource();
                break;
            }
            case AWAITING_ALT_SINK_COMMIT: {
                commitAltSinks();
                break;
            }
            default: {
                throw new IllegalStateException("Unknown progress: " + progress);
            }
        }

        // in short-circuited mode, fail whatever is still pending
        if (inShortCircuitedMode) {
            // Only the results the dispatch above left pending are failed; stages that already
            // finished keep their outcome.
            failCommit(new VoltEnvironment.OperatorNotReadyException("Circuit breaker is opened."));
        }
    }

    public Progress getProgress() {
        return progress;
    }

    /**
     * Completes each completable pending result with an empty affected list, then clears the list
     * so canRunNextCommitCycle stops waiting on them.
     */
    public void failCommit(RuntimeException cause) {
        for (CommitResult uncommitted : uncommittedResults) {
            if (uncommitted instanceof CompletableCommitResult completable) {
                completable.completeExceptionally(batchId, List.of(), cause);
            }
        }
        uncommittedResults = List.of();
    }

    // false while any pending commit result is still asynchronous
    @VisibleForTesting
    boolean canRunNextCommitCycle() {
        var makeProgress = true;
        for (var i = 0; i < uncommittedResults.size(); i++) {
            var result = uncommittedResults.get(i);
            if (LOG.isTraceEnabled()) {
                LOG.trace("Committer's progress {}; State of the previous commit {}", progress, result);
            }
            // The first result reporting isAsync ends the scan with false; an empty list gives
            // true.
            if (result.isAsync()) {
                makeProgress = false;
                break;
            }
        }
        return makeProgress;
    }

    private void commitSink() {
        // commit clears uncommittedResults before dispatch, so entries here mean a stage started
        // out of order.
        if (!uncommittedResults.isEmpty()) {
            throw new IllegalStateException("Entered commit cycle without finishing pending commitResults");
        }
        progress = Progress.AWAITING_MAIN_SINK_COMMIT;
        CommitResult commitResult = null;
        try {
            commitResult = sink.commit(batchId, executionContext);
        } catch (Exception e) {
            environment.crash(e, "Unrecoverable error while committing sink");
        }
        if (commitResult == null) {
            environment.crash(new VoltEnvironment.VoltCriticalStateException("Sink must always return CommitResult"));
        } else {
            // Stored before completion so a failCommit during an asynchronous wait can reach this
            // result.
            uncommittedResults = List.of(commitResult);
            if (commitResult.isDone()) {
                sinkCommitted(commitResult);
            } else {
                // On later completion the chain continues from sinkCommitted, so the remaining
                // stages run inside that callback.
                commitResult.handleAsynchronously(this::sinkCommitted);
            }
        }
    }

    private void sinkCommitted(CommitResult result) {
        var cause = result.getCause();
        if (cause != null) {
            // A result that names no messages, as a timeout does, may answer null.
            List<?> affectedMessages = Objects.requireNonNullElse(result.getAffectedMessages(), List.of());
            // For example, a timeout that names no messages while consumed holds 500 events
            // reports all 500 to the exception handler.
            if (cause instanceof CommitResult.CommitTimeoutException && affectedMessages.isEmpty()) {
                // if commit timed out without failing a message, we mark all consumed as affected
                affectedMessages = consumed;
            }
            // environment is short-circuited or an operator was not ready to be committed
            if (inShortCircuitedMode || cause instanceof VoltEnvironment.OperatorNotReadyException) {
                // Returning here leaves progress at AWAITING_MAIN_SINK_COMMIT, so the next commit
                // call commits the sink again instead of moving on.
                commitFailure = cause;
                notifyCommitterFinished();
                return;
            }

            LOG.warn("Got failures while committing sink - affected messages {}", affectedMessages.size(), cause);
            LOG.warn("Enable DEBUG log level for more information or override default pipeline's exception handler to process failed records.");
            if (LOG.isDebugEnabled()) {
                var formatted = affectedMessages.stream().map(Object::toString).collect(Collectors.joining(","));
                LOG.debug("Got failures while committing sink - affected messages {}", formatted);
            }
            // Any other failure is settled by the handler: commitFailure is cleared and the chain
            // goes on to the alt sinks for the same batch.
            exceptionHandler.handle(affectedMessages, executionContext, cause);
            commitFailure = null;
        }
        commitAltSinks();
    }

    private void commitAltSinks() {
        progress = Progress.AWAITING_ALT_SINK_COMMIT;
        uncommittedResults = compoundSink.onCommit(batchId, executionContext);
        if (uncommittedResults == null || uncommittedResults.isEmpty()) {
            uncommittedResults = ALL_COMMITTED_RESULTS;
        }
        // uncommittedResults is assigned before the loop, so a result that is already done is
        // counted against the full size of the list.
        for (var altSinkResult : uncommittedResults) {
            if (altSinkResult.isDone()) {
                // Every successful result counts once toward resultCounter. The source is committed
                // only when all of them succeed.
                tryCommitSource(altSinkResult);
            } else {
                altSinkResult.handleAsynchronously(this::tryCommitSource);
            }
        }
    }

    private void tryCommitSource(CommitResult result) {
        // A failing result returns early without counting, so resultCounter can never reach the
        // size in that batch. progress stays AWAITING_ALT_SINK_COMMIT for the retry.
        var cause = result.getCause();
        if (cause != null) {
            commitFailure = cause;
            LOG.warn("Got failures while committing alt sink, cause is:", cause);
            notifyCommitterFinished();
            return;
        }
        // With three alt sinks all succeeding the counter goes 1, 2, 3, and only the third call
        // commits the source.
        resultCounter++;
        if (LOG.isTraceEnabled()) {
            LOG.trace("Got result from {}/{} additional sinks", resultCounter, uncommittedResults.size());
        }
        if (resultCounter == uncommittedResults.size()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("For batch {}, the source can now be committed", batchId);
            }
            commitSource();
        }
    }

    private void commitSource() {
        progress = Progress.AWAITING_SOURCE_COMMIT;
        CommitResult sourceCommitResult = source.commit(batchId, executionContext);
        // Kept as pending so the next commit waits for it and, after a failure, resumes at this
        // stage.
        uncommittedResults = List.of(sourceCommitResult);
        if (sourceCommitResult.isDone()) {
            sourceCommitted(sourceCommitResult);
        } else {
            sourceCommitResult.handleAsynchronously(this::sourceCommitted);
        }
    }

    private void sourceCommitted(CommitResult result) {
        var cause = result.getCause();
        if (cause != null) {
            LOG.error("Source has not been committed successfully, cause is", cause);
            commitFailure = cause;
            // A timeout counts as finished and the next cycle starts at the main sink; any other
            // failure leaves AWAITING_SOURCE_COMMIT, so the source commit is tried again.
            if (cause instanceof CommitResult.CommitTimeoutException) {
                progress = Progress.COMMITTED;
            }
        } else {
            if (LOG.isTraceEnabled()) {
                LOG.trace("For batch {}, the source has been committed", batchId);
            }
            uncommittedResults = List.of();
            progress = Progress.COMMITTED;
        }
        notifyCommitterFinished();
    }

    private void notifyCommitterFinished() {
        // Listeners run in the order they were added, and the list is then cleared so each one
        // fires once; one added afterwards waits for the next stop.
        for (var listener : commitListeners) {
            listener.run();
        }
        commitListeners.clear();
    }
}
