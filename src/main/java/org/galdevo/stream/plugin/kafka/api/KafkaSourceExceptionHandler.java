package org.galdevo.stream.plugin.kafka.api;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.galdevo.stream.api.ExecutionContext;

/**
 * Handler interface for Kafka source exceptions.
 */
public interface KafkaSourceExceptionHandler
{
    /**
     * Handle an exception raised by the Kafka source.
     * 
     * @param consumer   the Kafka consumer
     * @param context    the execution context
     * @param exception  the exception to handle
     */
    void handle(KafkaConsumer<?, ?> consumer, ExecutionContext context, Exception exception);
}
