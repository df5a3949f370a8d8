// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

import java.util.function.BiConsumer;

/**
 * Makes observers that keep no metrics.
 */
public class NoopObserverCreator implements ObserverCreator {

    /**
     * Builds tags but records nothing and never hands metrics off.
     */
    public static class NoopObserver implements Observer {

        @Override
        public Tags.Builder tags() {
            return new Tags.Builder();
        }

        @Override
        public void increment(Metric metric, Tags tags) {
        }

        @Override
        public void increment(Metric metric, long value, Tags tags) {
        }

        @Override
        public void recordMetadata(Metric metric, Tags tags) {
        }

        @Override
        public void expireTags(Tags tags) {
        }

        @Override
        public void addOnMetricsHandoff(BiConsumer<Observer, Long> callback) {
        }
    }
}
