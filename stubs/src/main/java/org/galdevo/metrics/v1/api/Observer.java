// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

import java.util.function.BiConsumer;

/**
 * Records metrics under tags.
 */
public interface Observer {

    /**
     * Starts a set of tags for this observer.
     */
    Tags.Builder tags();

    void increment(Metric metric, Tags tags);

    void increment(Metric metric, long value, Tags tags);

    void recordMetadata(Metric metric, Tags tags);

    /**
     * Stops reporting the metrics recorded under these tags.
     */
    void expireTags(Tags tags);

    /**
     * Adds a callback run each time metrics are handed off, with the observer to record to and
     * the handoff time.
     */
    void addOnMetricsHandoff(BiConsumer<Observer, Long> callback);
}
