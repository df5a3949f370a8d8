package org.galdevo.stream.api;

import java.time.Duration;
import java.util.List;

import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.OperatorConfigurator;

/**
 * The environment a pipeline runs in; it turns configurators into operators.
 */
public interface VoltEnvironment {

    /**
     * Interface fields are implicitly public static final, so these defaults are shared constants.
     */
    Duration DEFAULT_CIRCUIT_BREAKER_RETRY_DELAY = Duration.ofSeconds(1);
    Duration DEFAULT_CIRCUIT_BREAKER_RETRY_TIMEOUT = Duration.ofSeconds(30);
    Duration DEFAULT_SOURCE_MAX_IDLE_TIMEOUT = Duration.ofMinutes(1);
    Duration DEFAULT_ASYNC_COMMIT_TIMEOUT = Duration.ofSeconds(30);
    Duration DEFAULT_GRACEFUL_SHUTDOWN_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Returns the operators that the producer registered for the configurator's class makes.
     */
    List<Operator> lookup(OperatorConfigurator configurator);

    /**
     * Settings that the environment starts with.
     */
    interface BootstrapConfiguration {

        long getCircuitBreakerThreshold();

        Duration getCircuitBreakerRetryDelay();

        Duration getCircuitBreakerRetryTimeout();

        Duration getMaxIdleSourceTimeout();

        Duration getAsyncCommitTimeout();

        Duration getShutdownTimeout();
    }

    /**
     * A stream that cannot be defined or run.
     */
    class VoltStreamException extends RuntimeException {

        /**
         * VoltStreamException is unchecked, so methods that throw it need not declare it.
         */
        public VoltStreamException(String message) {
            super(message);
        }

        public VoltStreamException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A state the stream cannot go on from.
     */
    class VoltCriticalStateException extends VoltStreamException {

        /**
         * Also a VoltStreamException, so a handler for that type catches this too; catch it first
         * where it must be told apart.
         */
        public VoltCriticalStateException(String message) {
            super(message);
        }

        public VoltCriticalStateException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Items of a batch that could not be committed.
     */
    class VoltCommitException extends VoltStreamException {

        /**
         * Takes only a message; no cause can be attached.
         */
        public VoltCommitException(String message) {
            super(message);
        }
    }

    /**
     * An operator that cannot take work yet.
     */
    class OperatorNotReadyException extends VoltStreamException {

        /**
         * Also a VoltStreamException, so a handler for that type catches this too.
         */
        public OperatorNotReadyException(String message) {
            super(message);
        }
    }
}
