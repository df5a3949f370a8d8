/*
 * Fluent builder that stores the settings for a rate-limited event source: a supplier of events, a
 * target rate, a per-batch cap and a total event cap. Each setter assigns one field and returns
 * this so calls can chain, and the getters hand the stored values to whatever builds the source.
 */
package org.galdevo.stream.api.util;

import java.util.function.Supplier;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;

public class RateLimitedSourceConfigurator<T> implements VoltStreamSourceConfigurator<T> {
    /**
     * Unset fields keep Java defaults: a null supplier, a rate of 0 and caps of 0.
     */
    private Supplier<T> supplier;
    private double tps;
    private int eventsPerBatch;
    private int maxEventCount;

    public RateLimitedSourceConfigurator<T> supplying(Supplier<T> supplier) {
        this.supplier = supplier;
        return this;
    }

    public RateLimitedSourceConfigurator<T> atRate(double tps) {
        this.tps = tps;
        return this;
    }

    public RateLimitedSourceConfigurator<T> maxEventsPerBatch(int eventsPerBatch) {
        this.eventsPerBatch = eventsPerBatch;
        return this;
    }

    public RateLimitedSourceConfigurator<T> maxEventCount(int maxEventCount) {
        this.maxEventCount = maxEventCount;
        return this;
    }

    public Supplier<T> getSupplier() {
        return supplier;
    }

    public double getTps() {
        return tps;
    }

    public int getEventsPerBatch() {
        return eventsPerBatch;
    }

    public int getMaxEventCount() {
        return maxEventCount;
    }
}
