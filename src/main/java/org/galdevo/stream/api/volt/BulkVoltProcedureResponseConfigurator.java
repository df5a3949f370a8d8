/*
 * Builds the Kafka consumer settings that read a bulk procedure call's responses: string keys and
 * values, a group id of the procedure name plus "-responses", the earliest starting offset, a 50
 * ms poll and the call's derived topic. The broker list stays unset until configureTopic supplies
 * it.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.Set;

import org.apache.kafka.common.serialization.StringDeserializer;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.kafka.KafkaStartingOffset;
import org.galdevo.stream.api.kafka.KafkaStreamSourceConfigurator;

/**
 * The bulk uses a Kafka stream source to get the response
 */
public class BulkVoltProcedureResponseConfigurator<T> implements VoltStreamSourceConfigurator<T> {

    private final KafkaStreamSourceConfigurator<String, String> source;
    private final VoltClientConfigurator<VoltClientConfigurator> clientConfigurator;

    public BulkVoltProcedureResponseConfigurator(BulkVoltProcedureCallConfigurator<?, ?> configurator) {
        // This is the same instance the call configurator holds, not a copy, so later changes on
        // either side are shared.
        this.clientConfigurator = configurator.getClientConfigurator();
        this.source = KafkaStreamSourceConfigurator.<String, String>aConsumer()
            .withKeyDeserializer(StringDeserializer.class)
            .withValueDeserializer(StringDeserializer.class)
            .withGroupId(configurator.getRemoteProcedureName() + "-responses")
            .withStartingOffset(KafkaStartingOffset.EARLIEST)
            .withPollTimeout(Duration.ofMillis(50))
            .withTopicNames(configurator.getRemoteTopicName());
    }

    public VoltClientConfigurator<VoltClientConfigurator> getClientConfigurator() {
        return clientConfigurator;
    }

    public KafkaStreamSourceConfigurator<String, String> configureTopic(Set<String> topicLocations) {
        // Locations are comma-joined in the set's iteration order, e.g. {"k1:9092","k2:9092"}
        // gives "k1:9092,k2:9092" or the reverse. An empty set gives an empty string.
        return source.withBootstrapServers(String.join(",", topicLocations));
    }

}
