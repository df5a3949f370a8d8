package org.galdevo.stream.api;

import java.time.Duration;
import java.util.List;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.stream.api.extension.CompletableCommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.VoltStreamResource;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Work;

/**
 * What an operator sees of the running pipeline: batch ids, metrics, configuration and resources,
 * and the stream's execution controls.
 */
public interface ExecutionContext {

    String getPipelineName();

    long nextBatchId();

    Observer observer();

    Observer threadSafeObserver();

    Work getWorkDone();

    ConfigurationContext configurator();

    StreamExecutionContext execution();

    /**
     * The configuration of the pipeline and the resources it defined.
     */
    interface ConfigurationContext extends Configuration {

        /**
         * Throws when no resource was registered under the name.
         */
        default VoltStreamResource.ResourceRef<?> getResource(String resourceName) {
            // This default throws for any name, so a context that holds resources must override
            // both lookups.
            throw new UnsupportedOperationException("Resources are not held by " + getClass().getSimpleName());
        }

        default <T> VoltStreamResource.ResourceRef<T> getResourceAs(String resourceName, Class<T> type) {
            throw new UnsupportedOperationException("Resources are not held by " + getClass().getSimpleName());
        }
    }

    /**
     * Controls of the running stream.
     */
    interface StreamExecutionContext {

        long nanoTime();

        int parallelism();

        void cancel();

        /**
         * Sources check this before each event, as generate does, so a cancel from elsewhere stops
         * a batch mid-way.
         */
        boolean isCanceled();

        /**
         * Sends a message to the sink registered under the name.
         */
        void emit(String sinkName, Object message);

        void traceValue(String name, Object value);

        void scheduleOnce(Runnable task, Duration delay);

        boolean atWorkerLoop();

        CircuitBreaker getCircuitBreakerFor(Operator operator);

        void openCircuitBreaker(long batchId, List<?> affectedMessages, Throwable cause);

        /**
         * Same as the overload above, without naming the affected messages.
         */
        void openCircuitBreaker(long batchId, Throwable cause);

        <T> Committer<T> getCommitterFor(Operator operator);

        CompletableCommitResult nextCommitResult();

        CompletableCommitResult nextCommitResult(Duration timeout);
    }
}
