/*
 * Checks that a batch's commit follows its sink's CommitResult. The source's commit is verified
 * only after the sink's asynchronous acknowledgements complete, and failed or timed-out items,
 * with their errors, are collected by the exception handler that environment() installs. The
 * shared source mock emits "a" and "b" and commits successfully. Tests add items or batch ids
 * between execute calls to model later runs. TestableCommitResult and CommitResultMock let a test
 * complete or time out a pending commit by hand after execute has returned.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.galdevo.stream.api.Committer;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.BatchCountingCommitter;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.TestableCommitResult;
import org.galdevo.stream.execution.mock.CommitResultMock;
import org.galdevo.stream.execution.mock.StreamSinkMock;
import org.galdevo.stream.execution.mock.StreamSourceMock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J7: a batch commits once its sink's asynchronous result completes; failures reach the handler.
 */
class CommitsTest {

    /**
     * Writes asynchronously: each item is acknowledged later through the counting committer.
     */
    static class AckingSink implements VoltStreamSink<String> {
        /**
         * Created in configure, so it is null until the environment has configured the sink. The
         * tests reach into it directly to acknowledge or fail items.
         */
        BatchCountingCommitter<String> committer;
        /**
         * Replaced at every nextBatchStarts, so a test that still needs an earlier batch's handle
         * must copy it before the next execute.
         */
        Committer.CommitHandle handle;

        @Override
        public void configure(ExecutionContext context) {
            committer = BatchCountingCommitter.create(context);
        }

        @Override
        public void nextBatchStarts(long batchId, ExecutionContext context) {
            handle = committer.trackResponsesFor(batchId);
        }

        @Override
        public void consume(String item, ExecutionContext context) {
            // Registers the item as awaiting acknowledgement. A later onSuccess or onFailure call
            // with the batch handle settles it.
            committer.markConsumed(item);
        }

        @Override
        public CommitResult commit(long batchId, ExecutionContext context) {
            // The tests expect this result to stay pending until every consumed item of the batch
            // has been acknowledged or failed.
            return committer.tryCommit();
        }
    }

    /**
     * Filled by the exception handler in call order: failed receives the input items and errors
     * the matching throwables.
     */
    private final List<Object> failed = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private StreamSourceMock.SourceStubbing<String, VoltStreamSource<String>> source;

    @BeforeEach
    void source() {
        source = StreamSourceMock.createSource(String.class);
        source.produce("a", "b");
        source.onCommitReturn(CommitResult.COMMITTED);
    }

    private TestVoltEnvironment environment(VoltStreamSink<String> sink) {
        return TestVoltEnvironment.get(stream -> {
            // Every test built through environment() reads failed and errors, so this handler is
            // the only place where rejected or timed-out records become visible.
            stream.onError().setExceptionHandler((inputs, context, error) -> {
                failed.addAll(inputs);
                errors.add(error);
            });
            stream.consumeFromSource(source.source()).terminateWithSink(sink);
        });
    }

    @Test
    void theSourceCommitsOnceEveryItemIsAcknowledged() {
        AckingSink sink = new AckingSink();
        TestVoltEnvironment environment = environment(sink);
        TestableCommitResult result = new TestableCommitResult();
        // The stubbed context hands out this result as the next commit result, so the source
        // commit waits on the sink's acknowledgements instead of completing at once.
        environment.getExecutionContextStubbing().onNextCommitResult(result);
        environment.execute();
        // Nothing has been acknowledged yet, so the source must not have committed when execute
        // returns.
        verify(source.source(), never()).commit(anyLong(), any());

        // Acknowledging both consumed items completes the batch. The verify right after this call
        // relies on the source commit running within this call.
        sink.committer.onSuccess(sink.handle, List.of("a", "b"));

        verify(source.source()).commit(anyLong(), any());
        assertEquals(List.of(), failed);
    }

    @Test
    void failedItemsAndTimedOutBatchesReachTheHandler() {
        AckingSink sink = new AckingSink();
        TestVoltEnvironment environment = environment(sink);
        environment.getExecutionContextStubbing().onNextCommitResult(new TestableCommitResult());
        environment.execute();
        sink.committer.onSuccess(sink.handle, "a");
        // Only "b" fails. The handler receives just that item, with a VoltCommitException that
        // carries the original exception as its first suppressed throwable.
        sink.committer.onFailure(sink.handle, new IllegalStateException("rejected"), "b");
        assertEquals(List.of("b"), failed);
        assertInstanceOf(VoltEnvironment.VoltCommitException.class, errors.get(0));
        assertEquals("rejected", errors.get(0).getSuppressed()[0].getMessage());

        failed.clear();
        TestableCommitResult slow = new TestableCommitResult();
        // A second environment, whose sink commit returns a result that never completes unless the
        // test acts on it.
        StreamSinkMock.SinkStubbing<String, VoltStreamSink<String>> timingOut = StreamSinkMock.createSink(String.class).onCommitReturn(slow);
        environment(timingOut.getSink()).execute();
        // A timeout hands over the whole batch, "a" and "b". errors was not cleared, so the
        // timeout exception sits at index 1.
        slow.timeout();
        assertEquals(List.of("a", "b"), failed);
        assertInstanceOf(CommitResult.CommitTimeoutException.class, errors.get(1));
    }

    @Test
    void aLateFailureOfAnEarlierBatchIsNotReportedWithTheNextOne() {
        AckingSink sink = new AckingSink();
        TestVoltEnvironment environment = environment(sink);
        // Distinct batch ids give the two runs distinct commit handles.
        environment.getExecutionContextStubbing().produceBatchIds(1, 2).onNextCommitResult(new TestableCommitResult());
        environment.execute();
        // Copied now because the next execute replaces sink.handle.
        Committer.CommitHandle first = sink.handle;
        sink.committer.onSuccess(first, List.of("a", "b"));

        source.produce("c");
        environment.getExecutionContextStubbing().onNextCommitResult(new TestableCommitResult());
        environment.execute();
        // This failure belongs to batch 1, which already succeeded. It must not be reported
        // together with batch 2, so only "c" is expected below.
        sink.committer.onFailure(first, new IllegalStateException("late"), "a");
        sink.committer.onFailure(sink.handle, new IllegalStateException("rejected"), "c");

        assertEquals(List.of("c"), failed);
    }

    @Test
    void eachScheduledTaskRunsOnce() {
        List<Long> ran = new ArrayList<>();
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource((VoltStreamSource<String>) (batchId, consumer, context) ->
                        context.execution().scheduleOnce(() -> ran.add(batchId), Duration.ofSeconds(1)))
                .terminateWithSink(Sinks.blackhole()));
        environment.getExecutionContextStubbing().produceBatchIds(1, 2);
        environment.execute();
        // Running the tasks after each run must not re-run batch 1's task, which gives [1, 2]
        // rather than [1, 1, 2].
        environment.getExecutionContextStubbing().runScheduledTasks();
        environment.execute();
        environment.getExecutionContextStubbing().runScheduledTasks();

        assertEquals(List.of(1L, 2L), ran);
    }

    @Test
    void aFailedNamedSinkCommitHoldsBackTheSource() {
        StreamSinkMock.SinkStubbing<Object, VoltStreamSink<Object>> failing =
                StreamSinkMock.createSink().onCommitReturn(CommitResult.fromException(new IllegalStateException("down")));
        StreamSinkMock.SinkStubbing<Object, VoltStreamSink<Object>> working = StreamSinkMock.createSink().onCommitReturn(CommitResult.COMMITTED);
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> {
            // "b" is the named error sink whose commit fails, while "a" and the main sink commit
            // normally.
            stream.onError().addNamedSink("a", working.getSink()).addNamedSink("b", failing.getSink());
            stream.consumeFromSource(source.source())
                    .processWith((String item, Consumer<String> out, ExecutionContext context) -> {
                        context.execution().emit("a", item);
                        context.execution().emit("b", item);
                        out.consume(item);
                    })
                    .terminateWithSink(Sinks.blackhole());
        });
        environment.execute();

        // The single failing named sink is enough to keep the source from committing.
        verify(source.source(), never()).commit(anyLong(), any());
    }

    @Test
    void aTimedOutCommitHandsOverOnlyTheRecordsOfItsOwnRun() {
        TestableCommitResult slow = new TestableCommitResult();
        StreamSinkMock.SinkStubbing<String, VoltStreamSink<String>> sink =
                StreamSinkMock.createSink(String.class).onCommitReturn(CommitResult.COMMITTED, slow);
        TestVoltEnvironment environment = environment(sink.getSink());
        environment.execute();
        source.produce("c", "d");
        environment.execute();
        // Only the second run's "c" and "d" reach the handler. The first run's records were
        // committed and are not handed over again.
        slow.timeout();

        assertEquals(List.of("c", "d"), failed);
    }

    @Test
    void aCommitWithATimeoutAndStopProcessorDestroyingTheOperators() {
        List<String> destroyed = new ArrayList<>();
        Duration timeout = Duration.ofSeconds(3);
        CommitResultMock.CommitResultStubbing pending = CommitResultMock.create().isAsync();
        StreamSinkMock.SinkStubbing<String, VoltStreamSink<String>> sink = StreamSinkMock.createSink(String.class)
                .onCommitDo((batchId, context) -> context.execution().getCommitterFor(source.source()).tryCommitBefore(timeout))
                .onDestroyDo(context -> destroyed.add("sink"));
        TestVoltEnvironment environment = environment(sink.getSink()).setAsyncCommitTimeout(timeout);
        // The pending result is registered with the environment's configured async commit timeout,
        // the 3 s set above.
        environment.getExecutionContextStubbing().onNextCommitResult(pending.commitResult(), environment.getConfiguration().getAsyncCommitTimeout());
        environment.execute();
        // Running and committing a batch does not destroy operators. Only stopProcessor does so.
        assertEquals(List.of(), destroyed);

        // Completing the pending result lets the source commit go through, which the verify on the
        // next line checks.
        pending.completeSuccessfully();
        verify(source.source()).commit(anyLong(), any());
        environment.stopProcessor();
        assertEquals(List.of("sink"), destroyed);
    }
}
