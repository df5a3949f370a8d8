// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

/**
 * The unit a metric is measured in.
 */
public enum VoltUnit {
    UNKNOWN,
    COUNTS,
    INFO,
    NANOSECONDS,
    MILLISECONDS,
    PERCENT,
    BYTES
}
