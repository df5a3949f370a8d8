package org.galdevo.stream.api.commons;

import java.time.Duration;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.utils.DurationParser;

/**
 * Retry behavior for failed requests.
 *
 * <p>Configures automatic retry logic for failed requests.</p>
 *
 * @param retries Number of retry attempts
 * @param backoffDelay Initial delay before first retry
 * @param maxBackoffDelay Maximum delay between retries
 *
 */
public record RetryConfiguration(
        @VoltSP.Documentation.Field(description = "Number of retry attempts after a request failure.", defaultValue = "3")
        Integer retries,

        @VoltSP.Documentation.Field(description = "Initial delay before the first retry attempt.", defaultValue = "PT0.2S")
        Duration backoffDelay,

        @VoltSP.Documentation.Field(description = "Maximum delay between consecutive retry attempts.", defaultValue = "PT3S")
        Duration maxBackoffDelay
) {
    /**
     * Creates a builder for retry configuration.
     *
     * @return A new {@link Builder} instance
     */
    public static Builder builder () {
        return new Builder();
    }

    /**
     * Creates a builder initialized with this instance's values.
     *
     * <p>This allows for modifying an existing configuration.
     *
     * @return A new {@link Builder} instance pre-populated with current values
     */
    public Builder modify() {
        // A fresh builder is returned, so changes to it never alter this record.
        return new Builder()
                .withRetries(retries)
                .withBackoffDelay(backoffDelay)
                .withMaxBackoffDelay(maxBackoffDelay);
    }

    /**
     * Builder for constructing {@link RetryConfiguration} instances.
     */
    public static class Builder {
        /** Default number of retry attempts: 3 */
        public static final int RETRIES = 3;

        /** Default initial backoff delay: 200 milliseconds */
        public static final Duration BACKOFF_DELAY = Duration.ofMillis(200);

        /** Default maximum backoff delay: 3 seconds */
        public static final Duration MAX_BACKOFF_DELAY = Duration.ofSeconds(3);

        private int retries = RETRIES;
        private Duration backoffDelay = BACKOFF_DELAY;
        private Duration maxBackoffDelay = MAX_BACKOFF_DELAY;

        /**
         * Sets the number of retry attempts.
         *
         * @param retries Number of retries
         * @return This builder for method chaining
         * @throws IllegalArgumentException if retries is negative
         */
        public Builder withRetries(int retries) {
            // Zero is allowed and means no retries. Only negative values are rejected.
            if (retries < 0) {
                throw new IllegalArgumentException("Number of retires cannot be negative");
            }
            this.retries = retries;
            return this;
        }

        /**
         * Sets the initial backoff delay before first retry.
         *
         * @param backoffDelay Initial delay
         * @return This builder for method chaining
         */
        public Builder withBackoffDelay(Duration backoffDelay) {
            // Neither delay is validated, so null, negative values, or a backoff larger than the
            // maximum are all accepted here.
            this.backoffDelay = backoffDelay;
            return this;
        }

        /**
         * Sets the maximum backoff delay between retries.
         *
         * @param maxBackoffDelay Maximum delay
         * @return This builder for method chaining
         */
        public Builder withMaxBackoffDelay(Duration maxBackoffDelay) {
            this.maxBackoffDelay = maxBackoffDelay;
            return this;
        }

        /**
         * Reads configuration from the provided configuration object.
         *
         * @param config Configuration object to read from
         * @param prefix Configuration key prefix
         * @return This builder for method chaining
         */
        public Builder readFrom(Configuration config, String prefix) {
            // A missing key leaves the builder default in place, and a present key goes through
            // the same validation as the setter.
            config.findByPath(prefix, "retry", "retries").ifPresent(this::withRetries);
            config.findByPath(prefix, "retry", "backoffDelay").mapToValue(DurationParser::parse)
                            .ifPresent(this::withBackoffDelay);
            config.findByPath(prefix, "retry", "maxBackoffDelay").mapToValue(DurationParser::parse)
                            .ifPresent(this::withMaxBackoffDelay);
            return this;
        }

        /**
         * Builds a {@link RetryConfiguration} record from the configured values.
         *
         * @return A new configuration record with all settings applied
         */
        public RetryConfiguration build() {
            // Each call builds a new record from the current fields, so one builder can produce
            // several configurations.
            return new RetryConfiguration(retries, backoffDelay, maxBackoffDelay);
        }
    }
}
