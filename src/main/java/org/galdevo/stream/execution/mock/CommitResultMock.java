package org.galdevo.stream.execution.mock;

import java.util.Collection;

import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.CompletableCommitResult;

/**
 * Mockito utility for the creation of {@link CommitResult} mocks.
 * The methods defined in this interface help in the creation of commit results mocks for positive testing scenarios.
 * You can use the resulting mock to assert on method calls and behaviors.
 */
public interface CommitResultMock {

    /**
     * Creates a mock Commit Result.
     * @return the mock of a commit result
     */
    static CommitResultStubbing create() {
        CompletableCommitResult mock = Mockito.mock(CompletableCommitResult.class);
        return new CommitResultStubbing(mock);
    }

    /**
     * Wraps the given Commit Result for stubbing
     * @return Stubbing object to test the mock
     */
    static CommitResultStubbing given(CompletableCommitResult result) {
        return new CommitResultStubbing(result);
    }

    /**
     * Quickly create a CommitResult mock that was successful
     * @return a CommitResult that is marked as successful
     */
    static CommitResult completedSuccessfully() {
        CommitResult mock = Mockito.mock(CommitResult.class);

        Mockito.doReturn(true).when(mock).isDone();
        Mockito.doReturn(null).when(mock).getCause();
        Mockito.doReturn(null).when(mock).getAffectedMessages();
        // Checks at creation time that handleAsynchronously was not called, so it always passes;
        // the result is meant for synchronous use.
        Mockito.verify(mock, Mockito.never()).handleAsynchronously(ArgumentMatchers.any());

        return mock;
    }

    record CommitResultStubbing(CompletableCommitResult commitResult) {

        /**
         * Marks the result as still pending, so callers are expected to attach a handler and wait
         * for it.
         */
        public CommitResultStubbing isAsync() {
            Mockito.doReturn(false).when(commitResult).isDone();
            Mockito.doReturn(null).when(commitResult).getCause();
            Mockito.doReturn(null).when(commitResult).getAffectedMessages();
            return this;
        }

        public void completeSuccessfully() {
            executeHandler(null, null);
        }

        public void completeExceptionally(Collection<?> affectedMessages, Throwable boom) {
            executeHandler(affectedMessages, boom);
        }

        /**
         * The handler must have been registered through handleAsynchronously before this call,
         * otherwise verify fails.
         */
        private void executeHandler(Collection<?> affectedMessages, Throwable boom) {
            CommitResult.AsynchronousResultHandler handler = getAsyncHandler();
            // Stubs are set before the handler runs so it reads the final state from the mock.
            Mockito.doReturn(true).when(commitResult).isDone();
            Mockito.doReturn(boom).when(commitResult).getCause();
            Mockito.doReturn(affectedMessages).when(commitResult).getAffectedMessages();
            handler.handleResult(commitResult);
        }

        private CommitResult.AsynchronousResultHandler getAsyncHandler() {
            ArgumentCaptor<CommitResult.AsynchronousResultHandler> handlerCaptor = ArgumentCaptor.forClass(
                CommitResult.AsynchronousResultHandler.class);
            Mockito.verify(commitResult).handleAsynchronously(handlerCaptor.capture());
            return handlerCaptor.getValue();
        }
    }
}
