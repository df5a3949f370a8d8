package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Tag;

/**
 * Tag keys attached to metrics; NodeGraphRecorder uses ID, TITLE, COLOR, ICON, SOURCE and TARGET
 * to describe graph nodes and edges.
 */
public enum BaseTag implements Tag {
    /* Pipeline */
    /**
     * Default value for metrics without tags.
     */
    UNKNOWN,
    /**
     * Generic name of the metric, can be used in display mode
     * to provide a better text representation.
     */
    NAME,
    /**
     * Name of the pipeline.
     */
    PIPELINE,

    /* Worker */
    /**
     * Worker hostname
     */
    HOST_NAME,
    /**
     * Constants carry no values, so their names and order are the only identity they have.
     */
    WORKER,

    /* Stage */
    /**
     * Stage name
     */
    STAGE,
    /**
     * Stream source
     */
    SOURCE,
    /**
     * Stream sink
     */
    SINK,
    EMITTER,
    SINK_TARGET,
    FUNCTION,

    /**
     * JMX garbage collector
     */
    GC_TYPE,

    // metadata
    /**
     * `version` tag for one of version metadata metric.
     */
    VERSION,
    BUILD_TIME,
    COMMIT_ID,
    SYSTEM_PROPERTIES,
    START_TIME,

    // displays
    ID,
    TITLE,
    SUBTITLE,

    // graph
    TARGET,
    COLOR,
    ICON,
    // license
    LICENSE_EXPIRATION_TO_EPOCH,
    LICENSE_TYPE,
    LICENSE_LICENSEE,
    LICENSE_STREAMING_FEATURE,
    ;

}
