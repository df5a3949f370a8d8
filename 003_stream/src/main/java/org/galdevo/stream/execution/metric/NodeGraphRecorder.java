package org.galdevo.stream.execution.metric;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;

/**
 * Utility class for creating node and edge representations within a graph structure.
 * Used to define and register nodes (e.g., databases, pipelines) and the edges between them
 * for the purpose of building and visualizing a graph.
 */
public class NodeGraphRecorder {
    /**
     * Enum representing various types of entities that can be nodes in a graph.
     * Each entity type includes attributes such as color and an associated icon.
     */
    public enum EntityType {
        // storage
        /**
         * Represents a database entity.
         * <p>
         * Color: Dark red-brown.
         * Icon: Database symbol.
         */
        DATABASE("rgb(70, 16, 18)", "database"),
        /**
         * Represents a Kafka message broker entity.
         * <p>
         * Color: Light green.
         * Icon: Share node symbol.
         */
        KAFKA("rgb(125, 222, 146)", "share-alt"),
        // sources
        /**
         * Represents a pipeline entity in a streaming system.
         * <p>
         * Color: Bright blue.
         * Icon: Adjustment symbol.
         */
        PIPELINE("rgb(23, 137, 252)", "adjust-circle"),
        // sources
        /**
         * Represents a random source entity in a streaming system.
         * <p>
         * Color: Light orange.
         * Icon: Dice three symbol.
         */
        RANDOM("rgb(255, 208, 123)", "dice-three"),
        NETWORK("rgb(178, 123, 255)", "server-network"),
        BEATS("rgb(244, 100, 18)", "align-alt"),
        SYSLOG("rgb(23, 102, 85)", "file-alt"),
        HTTP("rgb(255, 99, 199)", "cog"),
        // destination
        /**
         * Represents an Iceberg data storage entity.
         * <p>
         * Color: Marine blue (dark blue shade).
         * Icon: Database symbol.
         */
        ICEBERG("rgb(27, 111, 136)", "database"),

        // TOOLS
        WINDOW("rgb(255, 208, 123)", "dice-three"),
        /**
         * Several types share a color and icon, such as WINDOW and RANDOM, so the look of a node
         * does not by itself identify its type.
         */
        ;

        /**
         * Color of the entity, represented as an RGB string.
         */
        private final String color;
        /**
         * Icon associated with the entity.
         */
        private final String icon;

        /**
         * Constructor for creating an {@code EntityType} with a color and icon.
         *
         * @param color Color associated with the entity.
         * @param icon  Icon associated with the entity.
         */
        EntityType(String color, String icon) {
            this.color = color;
            this.icon = icon;
        }

        /**
         * Gets the color associated with the entity.
         *
         * @return Entity's color.
         */
        public String getColor() {
            return color;
        }

        /**
         * Gets the icon associated with the entity.
         *
         * @return Entity's icon.
         */
        public String getIcon() {
            return icon;
        }
    }

    /**
     * Registers a single node with specified attributes in the graph.
     *
     * @param observer   The observer to which metadata will be recorded.
     * @param entity     The entity (node) to be registered.
     * @param entityType The type and attributes of the node being registered.
     */
    public static void registerNode(Observer observer, String entity, EntityType entityType) {
        // Tags are built once at registration; later changes to the observer's base tags do not
        // reach this node.
        final Tags nodeTags = observer.tags()
                .with(BaseTag.ID, entity)
                .with(BaseTag.TITLE, entity)
                .with(BaseTag.COLOR, entityType.getColor())
                .with(BaseTag.ICON, entityType.getIcon())
                .create();
        // Nothing is recorded now: the metadata is re-emitted at every metrics handoff, so the
        // node shows in each snapshot, not only the first.
        observer.addOnMetricsHandoff((direct, time) -> {
            direct.recordMetadata(BaseMetric.NODE_GRAPH, nodeTags);
        });
    }

    /**
     * Registers a node along with an edge between the given source and target in the graph.
     *
     * @param observer   The observer to which metadata will be recorded.
     * @param entity     The entity (node) to be registered.
     * @param source     The source of the edge (e.g., parent node).
     * @param target     The target of the edge (e.g., child node).
     * @param entityType The type and attributes of the node being registered.
     */
    public static void registerNodeAndEdge(Observer observer,
                                           String entity,
                                           String source,
                                           String target,
                                           EntityType entityType) {
        final Tags nodeTags = observer.tags()
                .with(BaseTag.ID, entity)
                .with(BaseTag.TITLE, entity)
                .with(BaseTag.COLOR, entityType.getColor())
                .with(BaseTag.ICON, entityType.getIcon())
                .create();
        // The edge id joins source and target with "-", so a name that itself contains "-" can
        // make two different edges share an id, as "a-b"+"c" and "a"+"b-c".
        final Tags edgesTags = observer.tags()
                .with(BaseTag.ID, source + "-" + target)
                .with(BaseTag.SOURCE, source)
                .with(BaseTag.TARGET, target)
                .create();
        // Node and edge are recorded in the same handoff, so an edge is never reported without its
        // node.
        observer.addOnMetricsHandoff((direct, time) -> {
            direct.recordMetadata(BaseMetric.NODE_GRAPH, nodeTags);
            direct.recordMetadata(BaseMetric.NODE_GRAPH_EDGES, edgesTags);
        });
    }
}
