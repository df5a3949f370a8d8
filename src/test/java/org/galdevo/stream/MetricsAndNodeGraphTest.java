/*
 * Checks the node-graph metadata that NodeGraphRecorder registers, and the BaseMetric enum's id
 * lookup and documentation. registerNodeAndEdge adds a handoff callback to the observer through
 * addOnMetricsHandoff. The test captures that callback and runs it against a second mock to see
 * the node and edge metadata it records. The last test walks every metric's documentation
 * annotation by reflection.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Map;
import java.util.function.BiConsumer;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.metrics.v1.api.VoltMetricType;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.execution.metric.NodeGraphRecorder;
import org.galdevo.stream.processor.VoltSP;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * J13: metric ids and the node graph that operators record.
 */
class MetricsAndNodeGraphTest {

    @Test
    void nodeAndEdgeAreRecordedOnEachHandoff() {
        Observer observer = mock(Observer.class);
        // thenAnswer gives each tags() call a new builder, so no two callers share one.
        when(observer.tags()).thenAnswer(invocation -> new Tags.Builder());

        NodeGraphRecorder.registerNodeAndEdge(observer, "kafka", "kafka", "pipeline", NodeGraphRecorder.EntityType.KAFKA);

        @SuppressWarnings("unchecked")
        ArgumentCaptor<BiConsumer<Observer, Long>> handoff = ArgumentCaptor.forClass(BiConsumer.class);
        verify(observer).addOnMetricsHandoff(handoff.capture());
        Observer direct = mock(Observer.class);
        // Running the captured callback with a second observer produces the recorded metadata; 0L
        // fills the callback's Long argument.
        handoff.getValue().accept(direct, 0L);

        // The KAFKA entity type supplies the node's color and icon, next to the given id and
        // title.
        verify(direct).recordMetadata(BaseMetric.NODE_GRAPH, new Tags(Map.of(
                BaseTag.ID, "kafka", BaseTag.TITLE, "kafka",
                BaseTag.COLOR, "rgb(125, 222, 146)", BaseTag.ICON, "share-alt")));
        // The edge id joins source and target with a hyphen, so "kafka" and "pipeline" give
        // "kafka-pipeline".
        verify(direct).recordMetadata(BaseMetric.NODE_GRAPH_EDGES, new Tags(Map.of(
                BaseTag.ID, "kafka-pipeline", BaseTag.SOURCE, "kafka", BaseTag.TARGET, "pipeline")));
    }

    @Test
    void metricIdsAreOrdinals() {
        // fromId maps an ordinal back to its constant.
        assertEquals(BaseMetric.EMITTED, BaseMetric.fromId(BaseMetric.EMITTED.ordinal()));
        assertEquals(VoltMetricType.HISTOGRAM, BaseMetric.STAGE_EXECUTION_TIME.getType());
        // One past the last ordinal is not checked in advance and fails as an array index error.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> BaseMetric.fromId(BaseMetric.values().length));
    }

    @Test
    void documentedMetricTagsNameBaseTags() throws NoSuchFieldException {
        for (BaseMetric metric : BaseMetric.values()) {
            // Every constant must carry MetricDoc. Without it getAnnotation returns null and the
            // loop fails.
            VoltSP.Documentation.MetricDoc doc = BaseMetric.class.getField(metric.name()).getAnnotation(VoltSP.Documentation.MetricDoc.class);
            for (VoltSP.Documentation.MetricTagDoc tags : doc.tags()) {
                for (String tag : tags.value()) {
                    // Each tag name in the documentation must be a BaseTag constant, since valueOf
                    // throws on an unknown name.
                    assertDoesNotThrow(() -> BaseTag.valueOf(tag), metric + " names an unknown tag " + tag);
                }
            }
        }
    }
}
