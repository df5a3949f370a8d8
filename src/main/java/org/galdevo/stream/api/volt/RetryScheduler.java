/*
 * Computes exponential backoff delays with random jitter, capped at a maximum, and uses them in
 * two ways: to schedule a task once on an execution context, or to retry a callable synchronously
 * by sleeping between attempts. The scheduling path keeps an instance counter that each schedule
 * call advances, so one scheduler instance covers one sequence of retries. The synchronous get
 * uses its own local counter and leaves that state alone. A circuit breaker check, once added,
 * gates only the scheduling path.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.CircuitBreaker;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.commons.RetryConfiguration;

public class RetryScheduler {

	private static final Logger LOG = LoggerFactory.getLogger("STREAM");

	private final Duration backoffDelay;
	private final Duration maxBackoffDelay;
	private final int maxRetries;
	/**
	 * When built by create, this returns a value in [0, backoffDelay millis);
	 * ThreadLocalRandom.nextLong(bound) throws IllegalArgumentException when that bound is zero or
	 * negative.
	 */
	private final Supplier<Long> jitterSupplier;
	private final Consumer<Duration> sleeper;
	private int retry;
	/**
	 * Reports closed by default, so until addCircuitBreakerTest is called, only the retry count
	 * limits scheduling.
	 */
	private Supplier<Boolean> circuitBreakerCloseState = () -> true;

	public static RetryScheduler create(RetryConfiguration retryConfig) {
		return new RetryScheduler(
				retryConfig.retries(),
				retryConfig.backoffDelay(),
				retryConfig.maxBackoffDelay(),
				() -> ThreadLocalRandom.current().nextLong(retryConfig.backoffDelay().toMillis())
		);
	}

	RetryScheduler(
			int maxRetries,
			Duration backoffDelay,
			Duration maxBackoffDelay,
			Supplier<Long> jitterSupplier) {
		// The default sleeper blocks the calling thread; the other constructor accepts any sleeper
		// in its place.
		this(maxRetries, backoffDelay, maxBackoffDelay, jitterSupplier, RetryScheduler::sleep);
	}

	RetryScheduler(
			int maxRetries,
			Duration backoffDelay,
			Duration maxBackoffDelay,
			Supplier<Long> jitterSupplier,
			Consumer<Duration> sleeper) {
		this.maxRetries = maxRetries;
		this.backoffDelay = backoffDelay;
		this.maxBackoffDelay = maxBackoffDelay;
		this.jitterSupplier = jitterSupplier;
		this.sleeper = sleeper;
		this.retry = 0;
	}

	public RetryScheduler addCircuitBreakerTest(CircuitBreaker circuitBreaker) {
		this.circuitBreakerCloseState = circuitBreaker::isClosed;
		return this;
	}

	/**
	 * Schedule the {@link Runnable} with a calculated delay. The delay is calculated based on this scheduler's retry
	 * configuration.
	 *
	 * @param task to schedule
	 * @param context providing the execution to schedule on
	 * @return whether the task was scheduled
	 */
	public boolean schedule(Runnable task, ExecutionContext context) {
		// Post-increment makes the first call use retry 0, with a delay of backoffDelay plus
		// jitter. The counter advances even when scheduling is refused.
		return schedule(retry++, task, context);
	}

	public <R> R get(Callable<R> callable, Class<?>... exceptionsToHandle) {
		int localRetry = 0;
		// The first call is followed by at most maxRetries retries.
		while (localRetry <= maxRetries) {
			try {
				if (localRetry > 0) {
					LOG.debug("Retrying operation after {} retries", localRetry);
				}
				return callable.call();
			} catch (Exception ex) {
				// With maxRetries 2, attempts 0, 1 and 2 may run, and a failure on attempt 2 is
				// rethrown. Checked exceptions are wrapped in RuntimeException; unchecked ones
				// pass through unchanged.
				boolean shouldFail = localRetry == maxRetries || !handles(ex, exceptionsToHandle);
				if (shouldFail) {
					if (ex instanceof RuntimeException re) {
						throw re;
					}
					throw new RuntimeException(ex);
				}
				// Runs inside the catch block, so an exception from the sleeper escapes get
				// directly instead of counting as a failed attempt.
				sleeper.accept(delay(localRetry));
				localRetry++;
			}
		}
		// Reached only when maxRetries is negative, since every attempt either returns or throws.
		return null;
	}

	private static boolean handles(Throwable throwable, Class<?>... exceptionsToHandle) {
		// Only the thrown exception and its direct cause are checked, not deeper causes. An empty
		// type list matches nothing, so the first failure is rethrown.
		if (Arrays.stream(exceptionsToHandle).anyMatch(type -> type.isAssignableFrom(throwable.getClass()))) {
			return true;
		}
		var cause = throwable.getCause();
		return cause != null && Arrays.stream(exceptionsToHandle).anyMatch(type -> type.isAssignableFrom(cause.getClass()));
	}

	private boolean schedule(int retry, Runnable task, ExecutionContext context) {
		// in case of retries things get spawned with a specific delay
		if (retry < maxRetries && circuitBreakerCloseState.get()) {
			context.execution().scheduleOnce(task, delay(retry));
			return true;
		}
		return false;
	}

	private Duration delay(int retry) {
		// Example: backoff 100 ms at retry 3 gives 100 × 8 = 800 ms; jitter 40 makes 840 ms, and a
		// 500 ms maximum caps it to 500 ms. Jitter is added before the cap, so the maximum is
		// never exceeded.
		final var exponentialBackoff = backoffDelay.toMillis() * (1L << retry);
		return Duration.ofMillis(Math.min(exponentialBackoff + jitterSupplier.get(), maxBackoffDelay.toMillis()));
	}

	private static void sleep(Duration delay) {
		try {
			Thread.sleep(delay.toMillis());
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so code further up can still see that
			// the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}
}
