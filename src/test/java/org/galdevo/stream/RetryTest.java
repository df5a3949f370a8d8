/*
 * Tests for retry settings and the retry scheduler. A RetryConfiguration is built from builder
 * calls or read from a configuration map, either through configureBuilder with the retry section's
 * own path or through readFrom with its parent path, and defaults fill any unset field.
 * RetryScheduler.create takes the built configuration; get runs a call and retries only failures
 * of the given exception class, so the call counter shows how many attempts ran.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.commons.RetryConfigurationBuilder;
import org.galdevo.stream.api.volt.RetryScheduler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.GlobalConfigurationContext;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.junit.jupiter.api.Test;

/**
 * J14: retry settings from code and from the configuration map, and the scheduler retrying a
 * failing call.
 */
class RetryTest {

    @Test
    void retryConfigurationFromCodeAndFromTheMap() {
        // Max backoff is not set, so the expected 3 seconds is the default.
        RetryConfiguration fromCode = RetryConfigurationBuilder.builder()
                .withRetries(5)
                .withBackoffDelay(500, TimeUnit.MILLISECONDS)
                .build();
        assertEquals(new RetryConfiguration(5, Duration.ofMillis(500), Duration.ofSeconds(3)), fromCode);

        // Both delay forms are accepted in the map: "10ms" and the ISO "PT1S".
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("x", Map.of("retry",
                Map.of("retries", 4, "backoffDelay", "10ms", "maxBackoffDelay", "PT1S")))));
        Configuration configuration = GlobalConfigurationContext.getContext();
        RetryConfiguration expected = new RetryConfiguration(4, Duration.ofMillis(10), Duration.ofSeconds(1));
        // configureBuilder takes the path of the retry section itself, while readFrom takes the
        // parent path, "sink.x"; both must give the same result.
        assertEquals(expected, RetryConfigurationBuilder.builder().configureBuilder(configuration, "sink.x.retry").build());
        assertEquals(expected, RetryConfiguration.builder().readFrom(configuration, "sink.x").build());
        // No section exists under sink.none, so every field is a default: 3 retries, 200 ms
        // backoff and 3 s max backoff.
        assertEquals(new RetryConfiguration(3, Duration.ofMillis(200), Duration.ofSeconds(3)),
                RetryConfiguration.builder().readFrom(configuration, "sink.none").build());
    }

    @Test
    void negativeRetriesAndBadDelaysAreRejected() {
        // A negative count is rejected by withRetries itself, before build.
        IllegalArgumentException negative = assertThrows(IllegalArgumentException.class,
                () -> RetryConfiguration.builder().withRetries(-1));
        assertEquals("Number of retires cannot be negative", negative.getMessage());

        // With an empty parent path readFrom reads the top-level "retry" section. This section
        // fails with IllegalArgumentException through readFrom but with DateTimeParseException
        // through configureBuilder.
        TestVoltEnvironment.get(stream -> {}, Map.of("retry", Map.of("retries", -2, "backoffDelay", "soon")));
        Configuration configuration = GlobalConfigurationContext.getContext();
        assertThrows(IllegalArgumentException.class, () -> RetryConfiguration.builder().readFrom(configuration, ""));
        assertThrows(DateTimeParseException.class,
                () -> RetryConfigurationBuilder.builder().configureBuilder(configuration, "retry"));
    }

    @Test
    void schedulerRetriesAHandledFailureUntilItSucceeds() {
        // Two retries allow three attempts in all; the 1 ms backoff keeps the test quick.
        RetryScheduler scheduler = RetryScheduler.create(RetryConfiguration.builder()
                .withRetries(2)
                .withBackoffDelay(Duration.ofMillis(1))
                .build());
        AtomicInteger calls = new AtomicInteger();

        String result = scheduler.get(() -> {
            // Calls 1 and 2 throw the handled IOException and call 3 returns, so both retries are
            // used and the counter ends at 3.
            if (calls.incrementAndGet() < 3) {
                throw new IOException("not yet");
            }
            return "done";
        }, IOException.class);

        assertEquals("done", result);
        assertEquals(3, calls.get());

        // With zero retries the call still runs once; this overload takes no exception class.
        RetryScheduler noRetries = RetryScheduler.create(RetryConfiguration.builder().withRetries(0).build());
        assertEquals("once", noRetries.get(() -> "once"));
    }

    @Test
    void schedulerStopsOnAnUnhandledFailureOrTheLastAttempt() {
        RetryScheduler scheduler = RetryScheduler.create(RetryConfiguration.builder()
                .withRetries(2)
                .withBackoffDelay(Duration.ofMillis(1))
                .build());
        AtomicInteger calls = new AtomicInteger();

        // IllegalStateException is not the handled class, so it propagates after a single call.
        assertThrows(IllegalStateException.class, () -> scheduler.get(() -> {
            calls.incrementAndGet();
            throw new IllegalStateException("not handled");
        }, IOException.class));
        assertEquals(1, calls.get());

        // The thrown IOException is not the handled class, but its cause is. The counter goes from
        // 1 to 4, so all three attempts run, and the final failure is a RuntimeException whose
        // cause is the IOException.
        RuntimeException exhausted = assertThrows(RuntimeException.class, () -> scheduler.get(() -> {
            calls.incrementAndGet();
            throw new IOException("always", new IllegalStateException());
        }, IllegalStateException.class));
        assertInstanceOf(IOException.class, exhausted.getCause());
        assertEquals(4, calls.get());
    }
}
