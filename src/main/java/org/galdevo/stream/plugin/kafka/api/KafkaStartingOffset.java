package org.galdevo.stream.plugin.kafka.api;

/**
 * Starting position for the Kafka consumer.
 */
public enum KafkaStartingOffset
{
    /**
     * Start from the oldest offset still retained.
     */
    EARLIEST,

    LATEST,

    /**
     * No reset position is given.
     */
    NONE
}
