/*
 * Describes pipeline components as graph nodes, and the connections between them as edges, by
 * registering handoff callbacks on an Observer. Those callbacks record NODE_GRAPH and
 * NODE_GRAPH_EDGES metadata. Tag sets are built once at registration, and the same sets are
 * recorded again on every handoff. EntityType supplies the color and icon shown for a node.
 */
package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Observer;

public class NodeGraphRecorder {

    /**
     * Colors are CSS rgb() strings. Some types share both color and icon, such as RANDOM and
     * WINDOW, or SYSLOG and EMITTER, and so render identically.
     */
    public enum EntityType {
        DATABASE("rgb(70, 16, 18)", "database"),
        KAFKA("rgb(125, 222, 146)", "share-alt"),
        PIPELINE("rgb(23, 137, 252)", "adjust-circle"),
        RANDOM("rgb(255, 208, 123)", "dice-three"),
        NETWORK("rgb(178, 123, 255)", "server-network"),
        BEATS("rgb(244, 100, 18)", "align-alt"),
        SYSLOG("rgb(23, 102, 85)", "file-alt"),
        HTTP("rgb(255, 99, 199)", "cog"),
        ICEBERG("rgb(27, 111, 136)", "database"),
        WINDOW("rgb(255, 208, 123)", "dice-three"),
        EMITTER("rgb(23, 102, 85)", "file-alt")
        ;

        private final String color;
        private final String icon;

        EntityType(String color, String icon) {
            this.color = color;
            this.icon = icon;
        }

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static void registerNode(Observer observer,
                                    String entity,
                                    EntityType entityType) {
        // The entity name serves as both ID and TITLE. Registering the same entity twice adds a
        // second callback that records identical tags.
        var nodeTags = observer.tags()
                .with(BaseTag.ID, entity)
                .with(BaseTag.TITLE, entity)
                .with(BaseTag.COLOR, entityType.getColor())
                .with(BaseTag.ICON, entityType.getIcon())
                .create();
        // Recording is deferred to each metrics handoff and goes through the observer passed to
        // the callback, not the captured one.
        observer.addOnMetricsHandoff((o, t) -> o.recordMetadata(BaseMetric.NODE_GRAPH, nodeTags));
    }

    public static void registerNodeAndEdge(Observer observer,
                                        String entity,
                                        String source,
                                        String target,
                                        EntityType entityType) {
        var nodeTags = observer.tags()
                .with(BaseTag.ID, entity)
                .with(BaseTag.TITLE, entity)
                .with(BaseTag.COLOR, entityType.getColor())
                .with(BaseTag.ICON, entityType.getIcon())
                .create();
        var edgesTags = observer.tags()
                .with(BaseTag.ID, source + "-" + target)
                .with(BaseTag.SOURCE, source)
                .with(BaseTag.TARGET, target)
                .create();

        // The node and its edge are recorded together in one callback, node first, so each handoff
        // reports both.
        observer.addOnMetricsHandoff((o, t) -> {
            o.recordMetadata(BaseMetric.NODE_GRAPH, nodeTags);
            o.recordMetadata(BaseMetric.NODE_GRAPH_EDGES, edgesTags);
        });
    }
}
