// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

/**
 * A metric: its unit and its type.
 */
public interface Metric {

    VoltUnit getUnit();

    VoltMetricType getType();
}
