/*
 * Callback that receives the Kafka consumer, execution context and caught exception for a Kafka
 * source.
 */
package org.galdevo.stream.api.kafka;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.galdevo.stream.api.ExecutionContext;

public interface KafkaSourceExceptionHandler {

    /**
     * The source configurator's default implementation only logs the exception at warn level.
     */
    void handle(KafkaConsumer<?, ?> kafkaConsumer, ExecutionContext executionContext, Exception ex);
}
