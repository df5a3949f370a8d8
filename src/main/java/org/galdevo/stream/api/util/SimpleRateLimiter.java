/*
 * Interval-based limiter that grants at most one permit per interval, sleeping up to the caller's
 * timeout for the next slot. The nanosecond clock is injected, which lets tests control time.
 */
package org.galdevo.stream.api.util;

import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

public class SimpleRateLimiter {
    private final LongSupplier nanoClock;
    private final long intervalNanos;
    private long nextAllowedTimeNanos;

    public SimpleRateLimiter(LongSupplier nanoClock, double tps) {
        this.nanoClock = nanoClock;
        if (tps <= 0) {
            throw new IllegalArgumentException("TPS must be > 0");
        }
        // Interval between events is at least one nanosecond
        this.intervalNanos = Math.max((long)(1_000_000_000L / tps), 1L);
        this.nextAllowedTimeNanos = nanoClock.getAsLong();
    }

    public boolean tryAcquire(long timeout, TimeUnit unit) {
        long now = nanoClock.getAsLong();

        // Reset if we've fallen behind
        if (now >= nextAllowedTimeNanos) {
            // Idle time is not banked, so after a pause there is no burst of catch-up permits.
            nextAllowedTimeNanos = now;
        }

        long waitNanos = nextAllowedTimeNanos - now;
        if (waitNanos <= 0) {
            nextAllowedTimeNanos = now + intervalNanos;
            return true;
        }

        long timeoutNanos = unit.toNanos(timeout);
        long sleepNanos = Math.min(waitNanos, timeoutNanos);

        if (sleepNanos > 0) {
            long sleepMillis = TimeUnit.NANOSECONDS.toMillis(sleepNanos);
            // Thread.sleep takes milliseconds plus a nanosecond remainder, so 1,500,000 ns becomes
            // 1 ms and 500,000 ns.
            int sleepNanoPart = (int)(sleepNanos - TimeUnit.MILLISECONDS.toNanos(sleepMillis));

            try {
                Thread.sleep(sleepMillis, sleepNanoPart);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and no slot is consumed.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        // Check again after sleep
        long newNow = nanoClock.getAsLong();
        if (newNow >= nextAllowedTimeNanos) {
            nextAllowedTimeNanos = newNow + intervalNanos;
            return true;
        }

        // nextAllowedTimeNanos is left unchanged, so the same slot stays reserved for the next
        // attempt.
        return false;
    }
}
