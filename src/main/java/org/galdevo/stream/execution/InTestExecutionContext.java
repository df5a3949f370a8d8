/*
 * Provides an in-test ExecutionContext that runs everything synchronously on the calling thread:
 * the executor runs tasks inline, scheduled tasks run at once, parallelism is one and observers do
 * nothing. The outer context builds a nested stream context in its constructor and hands it a
 * reference to itself, so messages emitted through the stream context reach the compound sink
 * together with the outer context. Batch ids come from a per-instance counter, while traced values
 * and commit results are delegated to the test environment.
 */
package org.galdevo.stream.execution;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.metrics.v1.api.NoopObserverCreator;
import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.stream.api.CircuitBreaker;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CompletableCommitResult;
import org.galdevo.stream.api.extension.Operator;

class InTestExecutionContext implements ExecutionContext {
    private static final Logger LOG = LoggerFactory.getLogger("STREAM");

    /**
     * The counter starts at 0 and is incremented before it is read, so the first batch id is 1,
     * then 2, and so on.
     */
    private final AtomicLong idGenerator = new AtomicLong(0);
    private final StageStreamExecutionContext streamContext;
    private final String pipelineName;
    private final TestVoltEnvironment environment;

    InTestExecutionContext(
            TestVoltEnvironment environment,
            CompoundSink compoundSink
    ) {
        // Only the simple class name is kept, so a nested or packaged pipeline class yields just
        // its bare name.
        this.pipelineName = environment.getPipelineClass().getSimpleName();
        this.environment = environment;
        // The stream context only stores this reference here; it is used later when emit forwards
        // the outer context to the sink.
        this.streamContext = new StageStreamExecutionContext(environment, this, compoundSink);
    }

    public Executor getExecutor() {
        // Each submitted task runs on the caller's thread before execute returns, so tasks
        // complete in submission order.
        return Runnable::run;
    }

    public String getPipelineName() {
        return pipelineName;
    }

    @Override
    public Observer observer() {
        return new NoopObserverCreator.NoopObserver();
    }

    /**
     * Returns the same kind of no-op observer as observer(), since nothing is recorded in tests.
     */
    public Observer threadSafeObserver() {
        return new NoopObserverCreator.NoopObserver();
    }

    @Override
    public long nextBatchId() {
        return idGenerator.incrementAndGet();
    }

    public ConfigurationContext configurator() {
        return environment.getConfigurationContext();
    }

    @Override
    public StreamExecutionContext execution() {
        return streamContext;
    }

    private static class StageStreamExecutionContext implements StreamExecutionContext {
        private final TestVoltEnvironment environment;
        private final ExecutionContext context;
        private final CompoundSink compoundSink;

        /**
         * A plain field that cancel sets to true; nothing resets it.
         */
        private boolean isCanceled = false;

        public StageStreamExecutionContext(
                TestVoltEnvironment environment,
                ExecutionContext context,
                CompoundSink compoundSink
        ) {
            this.environment = environment;
            this.context = context;
            this.compoundSink = compoundSink;
        }

        public void cancel() {
            this.isCanceled = true;
        }

        public boolean isCanceled() {
            return isCanceled;
        }

        public void trace(String format, Object... params) {
            // The message is formatted before LOG.trace checks the log level.
            LOG.trace(String.format(format, params));
        }

        @Override
        public void traceValue(String name, Object value) {
            // Uses the same System.nanoTime clock as nanoTime(), so recorded trace times can be
            // compared with it.
            environment.recordTrace(name, System.nanoTime(), value);
        }

        public long nanoTime() {
            return System.nanoTime();
        }

        public CompletableCommitResult nextCommitResult() {
            return environment.getInTestCommitResult();
        }

        public CompletableCommitResult nextCommitResult(Duration awaitTimeout) {
            // The timeout is ignored; this returns the same environment result as the overload
            // without a timeout.
            return environment.getInTestCommitResult();
        }

        public void emit(String sinkName, Object message) {
            // Passes the outer context rather than this stream context to the sink.
            compoundSink.emit(sinkName, message, context);
        }

        public void schedule(Runnable task, Duration delay) {
            // We just ignore timeout in test and run immediately
            task.run();
        }

        public int parallelism() {
            return 1;
        }

        @Override
        public CircuitBreaker circuitBreaker(Operator operator) {
            // The outer context hands back this stream context, so there is no breaker to ask;
            // as everything runs inline, it stays closed.
            return () -> true;
        }
    }
}
