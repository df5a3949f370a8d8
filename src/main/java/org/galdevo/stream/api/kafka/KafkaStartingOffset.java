package org.galdevo.stream.api.kafka;

/**
 * The constant names must match the "startingOffset" configuration value exactly, since
 * configuration parsing uses valueOf.
 */
public enum KafkaStartingOffset {

    /**
     * start at the very begin data in the topic
     */
    EARLIEST,

    /**
     * start at the very end (new messages only)
     */
    LATEST,

    /**
     * start at the offset stored in Kafka broker
     */
    NONE
}
