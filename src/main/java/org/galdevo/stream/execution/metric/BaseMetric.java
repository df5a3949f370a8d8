/*
 * Enumerates the metrics this layer records, pairing each with a unit and a kind: counter, gauge,
 * histogram or metadata. Each constant is annotated with documentation text. For several metadata
 * metrics, the annotation also names the BaseTag constants that accompany the metric, given as
 * strings matching those constant names. fromId maps an integer back to a constant by ordinal
 * position, so declaration order defines the ids.
 */
package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Metric;
import org.galdevo.metrics.v1.api.VoltMetricType;
import org.galdevo.metrics.v1.api.VoltUnit;
import org.galdevo.stream.processor.VoltSP.Documentation;

/**
 * Base {@link Metric}
 */
public enum BaseMetric implements Metric {

    /**
     * Declared first, so it has ordinal 0 and fromId(0) returns it. Inserting a constant before
     * existing ones shifts the ids that fromId resolves for every later constant.
     */
    @Documentation.MetricDoc("Fallback metric used when a metric id cannot be resolved.")
    UNKNOWN(VoltUnit.UNKNOWN, VoltMetricType.METADATA),
    @Documentation.MetricDoc("Number of unhandled errors recorded by VoltSP.")
    ERROR(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    @Documentation.MetricDoc("Number of records emitted by a source or upstream component.")
    EMITTED(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    @Documentation.MetricDoc("Number of records collected by a sink or downstream component.")
    COLLECTED(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    @Documentation.MetricDoc(
            value = "License metadata reported by the running VoltSP instance.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {
                    "LICENSE_EXPIRATION_TO_EPOCH",
                    "LICENSE_TYPE",
                    "LICENSE_LICENSEE",
                    "LICENSE_STREAMING_FEATURE"})
    )
    LICENSE(VoltUnit.INFO, VoltMetricType.METADATA),

    /**
     * The timing histograms use nanoseconds, whereas GC_TIME further down is in milliseconds.
     */
    @Documentation.MetricDoc("Time spent processing individual events.")
    EVENT_PROCESSING_TIME(VoltUnit.NANOSECONDS, VoltMetricType.HISTOGRAM),
    @Documentation.MetricDoc("Time spent executing a pipeline stage.")
    STAGE_EXECUTION_TIME(VoltUnit.NANOSECONDS, VoltMetricType.HISTOGRAM),
    @Documentation.MetricDoc("Number of failures recorded while executing a pipeline stage.")
    STAGE_FAILURE(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    /**
     * This is an INFO-unit gauge carrying a marker value, not a count.
     */
    @Documentation.MetricDoc("Current activity marker for a pipeline stage.")
    STAGE_ACTIVITY(VoltUnit.INFO, VoltMetricType.GAUGE),

    /**
     * The tag names listed here, SINK and SINK_TARGET, are strings and must stay in step with the
     * constant names in BaseTag.
     */
    @Documentation.MetricDoc(
            value = "Metadata describing stream sink configuration.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {
                    "SINK",
                    "SINK_TARGET"})
    )
    STREAM_SINK(VoltUnit.INFO, VoltMetricType.METADATA),
    @Documentation.MetricDoc(
            value = "Metadata describing stream source configuration.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = "SOURCE")
    )
    STREAM_SOURCE(VoltUnit.INFO, VoltMetricType.METADATA),

    /**
     * A cumulative counter of milliseconds, so consumers derive per-interval GC time from
     * differences between readings.
     */
    @Documentation.MetricDoc("Total garbage collection time reported by the JVM.")
    GC_TIME(VoltUnit.MILLISECONDS, VoltMetricType.COUNTER),
    @Documentation.MetricDoc("Number of garbage collection events reported by the JVM.")
    GC_COUNT(VoltUnit.COUNTS, VoltMetricType.COUNTER),
    /**
     * The three CPU load metrics are percent gauges that differ only in scope: the runtime, the
     * JVM process, or the operating system.
     */
    @Documentation.MetricDoc("CPU load percentage reported by the runtime.")
    CPU_LOAD(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Maximum number of file descriptors available to the process.")
    FILE_DESCRIPTORS_LIMIT(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Number of file descriptors currently open by the process.")
    FILE_DESCRIPTORS_OPEN(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Number of CPUs available to the JVM.")
    CPU_AVAILABLE(VoltUnit.COUNTS, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("CPU load percentage consumed by the JVM process.")
    CPU_LOAD_PROCESS(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("CPU load percentage reported by the operating system.")
    CPU_LOAD_OS(VoltUnit.PERCENT, VoltMetricType.GAUGE),
    /**
     * The swap and memory gauges are in bytes, so total and free values can be compared directly.
     */
    @Documentation.MetricDoc("Total swap space reported by the operating system.")
    DISK_SWAP_SPACE_TOTAL(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Free swap space reported by the operating system.")
    DISK_SWAP_SPACE_FREE(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Total physical memory reported by the operating system.")
    MEMORY_SIZE_TOTAL(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Free physical memory reported by the operating system.")
    MEMORY_SIZE_FREE(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Committed virtual memory used by the JVM process.")
    MEMORY_SIZE_COMMITTED(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Java heap memory currently used by the JVM.")
    MEMORY_JAVA_HEAP_USED(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Maximum Java heap memory available to the JVM.")
    MEMORY_JAVA_HEAP_MAX(VoltUnit.BYTES, VoltMetricType.GAUGE),
    @Documentation.MetricDoc("Java non-heap memory currently used by the JVM.")
    MEMORY_JAVA_NONHEAP_USED(VoltUnit.BYTES, VoltMetricType.GAUGE),
    /**
     * Metadata metrics carry their information in tags such as VERSION or START_TIME rather than
     * in a numeric value.
     */
    @Documentation.MetricDoc(
            value = "General runtime metadata for the VoltSP instance.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {
                    "BUILD_TIME",
                    "COMMIT_ID",
                    "START_TIME",
                    "VERSION"})
    )
    GENERAL(VoltUnit.INFO, VoltMetricType.METADATA),
    @Documentation.MetricDoc(
            value = "Configuration metadata for the running VoltSP pipeline.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {"SYSTEM_PROPERTIES"})
    )
    CONFIGURATION(VoltUnit.INFO, VoltMetricType.METADATA),


    // node graph
    @Documentation.MetricDoc(
            value = "Node graph metadata describing the running pipeline topology.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {"COLOR", "ICON", "ID", "TITLE"})
    )
    NODE_GRAPH(VoltUnit.INFO, VoltMetricType.METADATA),
    /**
     * NodeGraphRecorder records this constant and NODE_GRAPH with exactly the tag sets listed in
     * these two annotations: ID, TITLE, COLOR and ICON for nodes, and ID, SOURCE and TARGET for
     * edges.
     */
    @Documentation.MetricDoc(
            value = "Node graph edge metadata describing connections between pipeline nodes.",
            tags = @Documentation.MetricTagDoc(type = BaseTag.class, value = {"ID", "SOURCE", "TARGET"})
    )
    NODE_GRAPH_EDGES(VoltUnit.INFO, VoltMetricType.METADATA);

    /**
     * Cached once because values() returns a new array on each call; this static field is
     * initialized after all constants exist.
     */
    private static final Metric[] values = BaseMetric.values();

    public static Metric fromId(int id) {
        // Valid ids run from 0 to the constant count minus one; any other id throws
        // ArrayIndexOutOfBoundsException.
        return values[id];
    }

    private final VoltUnit unit;
    private final VoltMetricType type;

    /**
     * Unit and type are fixed per constant and returned unchanged by the two getters.
     */
    BaseMetric(VoltUnit unit, VoltMetricType type) {
        this.unit = unit;
        this.type = type;
    }

    /**
     * @return value {@link VoltUnit}
     */
    @Override
    public VoltUnit getUnit() {
        return unit;
    }

    /**
     * @return value {@link VoltMetricType}
     */
    @Override
    public VoltMetricType getType() {
        return type;
    }
}
