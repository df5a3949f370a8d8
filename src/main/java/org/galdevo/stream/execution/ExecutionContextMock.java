/*
 * Builds a Mockito test double of ExecutionContext and its StreamExecutionContext, installs it on
 * a TestVoltEnvironment, and offers fluent methods to steer it during a test. Cancellation and
 * circuit-breaker calls flip flags that tests read back. Committer calls are routed to the stream
 * context's nextCommitResult, so one stub controls both. Scheduled tasks are captured and run by
 * hand with runScheduledTasks. Further stubbing methods can be chained after mockAndSetTo, which
 * already supplies a no-op observer.
 */
package org.galdevo.stream.execution;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.notNull;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mockito.ArgumentCaptor;
import org.mockito.stubbing.OngoingStubbing;
import org.galdevo.metrics.v1.api.NoopObserverCreator;
import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.stream.api.CircuitBreaker;
import org.galdevo.stream.api.Committer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CompletableCommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.execution.mock.CommitResultMock;
import org.galdevo.stream.execution.scheduler.SameThreadConfigurationContext;

public interface ExecutionContextMock {
    static ExecutionContextStubbing mockAndSetTo(TestVoltEnvironment environment) {
        return new ExecutionContextStubbing(environment)
                .useObserver(new NoopObserverCreator.NoopObserver());
    }

    class ExecutionContextStubbing {
        private final ExecutionContext context;
        private final ExecutionContext.StreamExecutionContext streamContext;
        private final Committer committer;
        private final CircuitBreaker circuitBreaker;
        private final Work work;
        /**
         * Set by the stubbed cancel and openCircuitBreaker calls and never reset, so each reports
         * whether its event happened at any time since construction.
         */
        private final AtomicBoolean canceled = new AtomicBoolean(false);
        private final AtomicBoolean shortCircuited = new AtomicBoolean(false);
        /**
         * Total number of scheduleOnce calls that runScheduledTasks expects on its next call.
         */
        private int schedulerCallTimes;

        public ExecutionContextStubbing(TestVoltEnvironment environment) {
            // runScheduledTasks expects one more scheduleOnce call on each invocation. Mockito
            // counts calls since mock creation, so the captor also returns earlier tasks; only the
            // latest one runs.
            schedulerCallTimes = 1;
            committer = mock(Committer.class);
            circuitBreaker = mock(CircuitBreaker.class);
            context = mock(ExecutionContext.class);
            streamContext = mock(ExecutionContext.StreamExecutionContext.class);
            work = new Work();
            // The environment must hold the mock before operators run, since
            // InTestFunctionConsumer reads the context from the environment for every record.
            environment.setExecutionContext(context);
            doReturn(work).when(context).getWorkDone();
            doReturn(streamContext).when(context).execution();
            // The pipeline name is the simple class name of the environment's pipeline class.
            doReturn(environment.getPipelineClass().getSimpleName()).when(context).getPipelineName();
            // streamContext methods
            when(streamContext.nanoTime()).thenAnswer(invocation -> System.nanoTime());
            // The stream runs on the calling thread only.
            when(streamContext.parallelism()).thenReturn(1);
            // Backed by the canceled flag, so a cancel call made by the code under test is visible
            // to that code's later isCanceled checks.
            when(streamContext.isCanceled()).thenAnswer(invocation -> canceled.get());
            doAnswer(invocation -> {
                canceled.set(true);
                return null;
            }).when(streamContext).cancel();

            ExecutionContext.ConfigurationContext configurationContext =
                    new SameThreadConfigurationContext(environment, context);
            when(context.configurator()).thenReturn(configurationContext);
            // Because of the notNull matchers, a call with a null operator misses this stub and
            // gets Mockito's default, null.
            when(streamContext.getCircuitBreakerFor((Operator) notNull())).thenReturn(circuitBreaker);
            // Both openCircuitBreaker overloads only mark the stage as short-circuited; a call
            // with a null list or throwable does not match and leaves the flag unset.
            doAnswer(invocation -> {
                shortCircuited.set(true);
                return null;
            }).when(streamContext).openCircuitBreaker(anyLong(), (List) notNull(), (Throwable) notNull());
            doAnswer(invocation -> {
                shortCircuited.set(true);
                return null;
            }).when(streamContext).openCircuitBreaker(anyLong(), (Throwable) notNull());
            when(streamContext.getCommitterFor((Operator) notNull())).thenReturn(committer);

            // tryCommit and tryCommitBefore defer to the stream context, so onNextCommitResult
            // also changes what the committer returns; the timeout form passes its Duration
            // through.
            when(committer.tryCommit()).thenAnswer(invocation -> streamContext.nextCommitResult());

            when(committer.tryCommitBefore((Duration) notNull())).thenAnswer(invocation -> {
                Duration timeout = invocation.getArgument(0);
                return streamContext.nextCommitResult(timeout);
            });
            // Default commit result for tests that don't stub one themselves
            var commitResult = CommitResultMock.create().isAsync().commitResult();
            when(streamContext.nextCommitResult()).thenReturn(commitResult);
            when(streamContext.nextCommitResult((Duration) notNull())).thenReturn(commitResult);
        }

        public ExecutionContextStubbing useObserver(Observer observer) {
            doReturn(observer).when(context).observer();
            return this;
        }

        public ExecutionContextStubbing useThreadSafeObserver(Observer observer) {
            // Not stubbed by default, so threadSafeObserver returns null until this is called.
            doReturn(observer).when(context).threadSafeObserver();
            return this;
        }

        public ExecutionContextStubbing produceBatchIds(long... batchIds) {
            // Chained thenReturn hands out the ids in order, one per nextBatchId call, and once
            // they run out Mockito keeps returning the last one. Ids 1 and 2 give the calls 1, 2,
            // 2, 2 and so on.
            OngoingStubbing<Long> stubbing = when(context.nextBatchId());
            for (long batchId : batchIds) {
                stubbing = stubbing.thenReturn(batchId);
            }
            return this;
        }

        public ExecutionContext getExecutionContext() {
            return context;
        }

        public ExecutionContextStubbing onNextCommitResult(CompletableCommitResult result) {
            // Overrides the constructor's default result, and committer.tryCommit sees the new one
            // too.
            doReturn(result).when(streamContext).nextCommitResult();
            return this;
        }

        public ExecutionContextStubbing onNextCommitResult(CompletableCommitResult result, Duration timeout) {
            // Stubs only calls passing a Duration equal to timeout; other timeouts keep the
            // earlier result.
            doReturn(result).when(streamContext).nextCommitResult(timeout);
            return this;
        }

        /**
         * Executes scheduled tasks
         */
        public void runScheduledTasks() {
            // verify demands exactly schedulerCallTimes scheduleOnce calls so far and fails the
            // test otherwise; the third call, for example, needs three. getValue then takes the
            // last captured task.
            ArgumentCaptor<Runnable> tasksCaptor = ArgumentCaptor.forClass(Runnable.class);
            verify(streamContext, times(schedulerCallTimes))
                    .scheduleOnce(tasksCaptor.capture(), any(Duration.class));
            tasksCaptor.getValue().run();
            schedulerCallTimes++;
        }

        public ExecutionContextStubbing setAtWorkerLoop(boolean isAtWorkerLoop) {
            // When not stubbed, atWorkerLoop returns false.
            when(streamContext.atWorkerLoop()).thenReturn(isAtWorkerLoop);
            return this;
        }

        public ExecutionContextStubbing onErrorEmitTo(CompoundSink compoundSink) {
            // Routes the operator's named emits into the given CompoundSink with the mocked
            // context, so an unknown sink name fails with IllegalArgumentException at the emit
            // call.
            doAnswer(invocationOnMock -> {
                String name = invocationOnMock.getArgument(0);
                Object message = invocationOnMock.getArgument(1);
                compoundSink.emit(name, message, context);
                return null;
            }).when(streamContext).emit((String) notNull(), notNull());
            return this;
        }

        ExecutionContextStubbing recordTraceTo(TestVoltEnvironment environment) {
            doAnswer(invocationOnMock -> {
                String name = invocationOnMock.getArgument(0);
                Object message = invocationOnMock.getArgument(1);
                // Each trace is stamped with the real System.nanoTime at the moment traceValue is
                // called.
                environment.recordTrace(name, System.nanoTime(), message);
                return null;
            }).when(streamContext).traceValue((String) notNull(), notNull());
            return this;
        }

        public boolean stageHadBeenShortCircuited() {
            return shortCircuited.get();
        }

        public boolean stageHadBeenCancelled() {
            return canceled.get();
        }

        public ExecutionContext.StreamExecutionContext getStreamContext() {
            return streamContext;
        }
    }
}
