/*
 * Drives a BatchAsyncCommitter with a mocked source and sink to show that while a sink commit
 * result is still pending, a further commit call does not reach the sink, and that once the result
 * completes the next call goes through. The execution context, environment and exception handler
 * are plain mocks and the compound sink is empty, so only the given source and sink take part.
 */
package org.galdevo.stream.execution;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.mock.StreamSinkMock;
import org.galdevo.stream.execution.mock.StreamSourceMock;
import org.junit.jupiter.api.Test;

/**
 * J7: the committer holds back the next commit cycle while a result is still pending.
 */
class BatchAsyncCommitterTest {

    @Test
    void aPendingSinkCommitHoldsBackTheNextCycle() {
        // Stays pending until complete is called, standing in for a slow sink commit.
        TestableCommitResult pending = new TestableCommitResult();
        // The sink is set up to hand back the pending result and then COMMITTED, so only the first
        // cycle has to wait.
        VoltStreamSink<Object> sink = StreamSinkMock.createSink().onCommitReturn(pending, CommitResult.COMMITTED).getSink();
        VoltStreamSource<Object> source = StreamSourceMock.createSource().onCommitReturn(CommitResult.COMMITTED).source();
        BatchAsyncCommitter committer = new BatchAsyncCommitter(mock(ExecutionContext.class), mock(VoltEnvironmentInternal.class),
                mock(ExceptionHandler.class), source, sink, new CompoundSink(Map.of()));

        committer.commit(1, List.of("a"));
        // Arrives while commit 1 is unresolved, so the sink is expected to see only one commit
        // call.
        committer.commit(2, List.of("b"));
        verify(sink, times(1)).commit(anyLong(), any());
        assertTrue(committer.commitInProgress());

        // Completing the result lets the committer record the cycle; the same batch 2 is then
        // retried and now reaches the sink.
        pending.complete(1);
        assertTrue(committer.hasCommitted());
        committer.commit(2, List.of("b"));
        verify(sink, times(2)).commit(anyLong(), any());
        // The source is expected to be committed once for each of the two cycles that went
        // through.
        verify(source, times(2)).commit(anyLong(), any());
    }
}
