/*
 * Lists the tag keys attached to metrics, each annotated with a description. The constants carry
 * no fields, so each tag is identified by the constant alone. BaseMetric annotations refer to
 * several of these by name string, so renaming a constant means updating those strings as well.
 */
package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Tag;
import org.galdevo.stream.processor.VoltSP.Documentation;

public enum BaseTag implements Tag {
    /**
     * Declared first, giving it ordinal 0, the same position UNKNOWN holds in BaseMetric.
     */
    @Documentation.TagDoc("Fallback tag used when a tag id cannot be resolved.")
    UNKNOWN,
    @Documentation.TagDoc("Logical stream or component name.")
    NAME,
    @Documentation.TagDoc("Pipeline name attached as a global metric tag.")
    PIPELINE,
    @Documentation.TagDoc("Host name attached as a global metric tag.")
    HOST_NAME,
    @Documentation.TagDoc("Worker thread or worker instance identifier.")
    WORKER,
    @Documentation.TagDoc("Stream stage name.")
    STAGE,
    @Documentation.TagDoc("Source component name.")
    SOURCE,
    @Documentation.TagDoc("Sink component name.")
    SINK,
    @Documentation.TagDoc("Emitter component name or trigger.")
    EMITTER,
    @Documentation.TagDoc("External sink target or destination.")
    SINK_TARGET,
    @Documentation.TagDoc("Function or operator name.")
    FUNCTION,
    @Documentation.TagDoc("JVM garbage collector name.")
    GC_TYPE,
    @Documentation.TagDoc("VoltSP version.")
    VERSION,
    @Documentation.TagDoc("VoltSP build timestamp.")
    BUILD_TIME,
    @Documentation.TagDoc("Source control commit id.")
    COMMIT_ID,
    @Documentation.TagDoc("Filtered JVM and system properties.")
    SYSTEM_PROPERTIES,
    @Documentation.TagDoc("VoltSP process start timestamp.")
    START_TIME,
    /**
     * Shared by nodes and edges: nodes use the entity name, and edges use the source and target
     * names joined by a hyphen.
     */
    @Documentation.TagDoc("Node or edge identifier.")
    ID,
    @Documentation.TagDoc("Display title for a node.")
    TITLE,
    @Documentation.TagDoc("Display subtitle for a node.")
    SUBTITLE,
    /**
     * Used as the edge endpoint tag, paired with SOURCE, in node graph metadata.
     */
    @Documentation.TagDoc("Target node or external resource identifier.")
    TARGET,
    @Documentation.TagDoc("Visualization color.")
    COLOR,
    @Documentation.TagDoc("Visualization icon.")
    ICON,
    /**
     * The four LICENSE_ tags are the ones listed for the LICENSE metric in BaseMetric.
     */
    @Documentation.TagDoc("License expiration time as an epoch timestamp.")
    LICENSE_EXPIRATION_TO_EPOCH,
    @Documentation.TagDoc("License type.")
    LICENSE_TYPE,
    @Documentation.TagDoc("Licensed customer or entity.")
    LICENSE_LICENSEE,
    @Documentation.TagDoc("Whether the streaming license feature is enabled.")
    LICENSE_STREAMING_FEATURE;

}
