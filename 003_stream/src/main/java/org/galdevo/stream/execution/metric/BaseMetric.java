/*
 * Lists the metric identifiers this stream module records, pairing each with a unit and a metric
 * type that getUnit and getType report through the Metric interface. fromId turns a numeric index
 * back into a constant by its position in declaration order, so the order of the constants is part
 * of the contract.
 */
package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Metric;
import org.galdevo.metrics.v1.api.VoltMetricType;
import org.galdevo.metrics.v1.api.VoltUnit;

public enum BaseMetric implements Metric {
    /* Metrics */
    UNKNOWN(VoltUnit.UNKNOWN, VoltMetricType.METADATA),
    ERROR(VoltUnit.COUNTS, VoltMetricType.COUNTER),

    EMITTED(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    COLLECTED(VoltUnit.COUNTS, VoltMetricType.COUNTER),

    // license
    LICENSE(VoltUnit.INFO, VoltMetricType.METADATA),

    // stage
    STAGE_EXECUTION_TIME(VoltUnit.NANOSECONDS, VoltMetricType.HISTOGRAM),
    STAGE_FAILURE(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    STAGE_ACTIVITY(VoltUnit.INFO, VoltMetricType.GAUGE),

    // stream
    STREAM_SINK(VoltUnit.INFO, VoltMetricType.METADATA),
    STREAM_SOURCE(VoltUnit.INFO, VoltMetricType.METADATA),

    // jmx
    GC_TIME(VoltUnit.MILLISECONDS, VoltMetricType.COUNTER),
    GC_COUNT(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    CPU_LOAD(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    FILE_DESCRIPTORS_LIMIT(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    FILE_DESCRIPTORS_OPEN(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    CPU_AVAILABLE(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    CPU_LOAD_PROCESS(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    CPU_LOAD_OS(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    DISK_SWAP_SPACE_TOTAL(VoltUnit.BYTES, VoltMetricType.GAUGE),
    DISK_SWAP_SPACE_FREE(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_SIZE_TOTAL(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_SIZE_FREE(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_SIZE_COMMITTED(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_JAVA_HEAP_USED(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_JAVA_HEAP_MAX(VoltUnit.BYTES, VoltMetricType.GAUGE),
    MEMORY_JAVA_NONHEAP_USED(VoltUnit.BYTES, VoltMetricType.GAUGE),

    // data structures
    GENERAL(VoltUnit.INFO, VoltMetricType.METADATA),
    CONFIGURATION(VoltUnit.INFO, VoltMetricType.METADATA),

    // graph
    NODE_GRAPH(VoltUnit.INFO, VoltMetricType.METADATA),
    NODE_GRAPH_EDGES(VoltUnit.INFO, VoltMetricType.METADATA),
    ;
    /**
     * Filled once when the class loads, because values() builds a fresh array on every call;
     * fromId reads this shared copy.
     */
    private static final Metric[] values = values();

    /**
     * Returns the constant at that ordinal: 0 gives UNKNOWN and 2 gives EMITTED. Inserting or
     * reordering constants shifts every later index, and an index below 0 or past the last
     * constant throws ArrayIndexOutOfBoundsException.
     */
    public static Metric fromId(final int index) {
        return values[index];
    }

    private final VoltUnit unit;
    private final VoltMetricType type;

    /**
     * Each constant passes its unit and type here, and the two getters return them unchanged.
     */
    BaseMetric(final VoltUnit unit,
               final VoltMetricType type) {
        this.unit = unit;
        this.type = type;
    }

    @Override
    public VoltUnit getUnit() {
        return unit;
    }

    @Override
    public VoltMetricType getType() {
        return type;
    }

}
