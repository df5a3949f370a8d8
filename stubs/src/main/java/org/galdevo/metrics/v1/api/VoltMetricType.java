// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

/**
 * How a metric's values are kept.
 */
public enum VoltMetricType {
    COUNTER,
    GAUGE,
    HISTOGRAM,
    METADATA
}
