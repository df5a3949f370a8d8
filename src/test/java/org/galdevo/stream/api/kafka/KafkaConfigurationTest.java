/*
 * Checks the Kafka source and sink config builders and the older configurators, each fed from code
 * and from a nested configuration map handed to TestVoltEnvironment.get at the start of each test.
 * Builders made after that call are expected to read from the map, and each test passes its own
 * map first. Loose strings, lists and durations are expected back as typed lists, sets, enums,
 * Durations and classes, and values set in code win over map values. Failures are checked by
 * exception type and exact message.
 */
package org.galdevo.stream.api.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.serialization.ByteBufferDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.galdevo.stream.api.KafkaSinks;
import org.galdevo.stream.execution.ConfigurationException;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.kafka.api.KafkaSinkConfig;
import org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder;
import org.galdevo.stream.plugin.kafka.api.KafkaSourceConfig;
import org.galdevo.stream.plugin.kafka.api.KafkaSourceConfigBuilder;
import org.galdevo.stream.plugin.kafka.api.KafkaStartingOffset;
import org.junit.jupiter.api.Test;

/**
 * P1: Kafka source and sink configuration, from code and from the configuration map.
 */
class KafkaConfigurationTest {

    /**
     * Class name kept as a string, used both as a map value and to compare against the older
     * sink's getValueSerializer.
     */
    private static final String STRING_SERIALIZER = "org.apache.kafka.common.serialization.StringSerializer";

    @Test
    void sourceAndSinkFromCodeAndFromTheMap() {
        // The stream lambda does nothing; only the map matters here, with a source and a sink
        // entry each nested under a kafka key.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "source", Map.of("kafka", Map.of(
                        "bootstrapServers", "a:9092, b:9092",
                        "topicNames", List.of("t1", "t2"),
                        "groupId", "readers",
                        "startingOffset", "latest",
                        "pollTimeout", "2s",
                        "valueDeserializer", "org.apache.kafka.common.serialization.StringDeserializer",
                        "ssl", Map.of("insecure", true))),
                "sink", Map.of("kafka", Map.of(
                        "bootstrapServers", List.of("c:9092"),
                        "topicName", "out",
                        "properties", Map.of("acks", "all"),
                        "valueSerializer", STRING_SERIALIZER))));

        // Built with no configure call and no setter, so every value asserted below is expected to
        // come from source.kafka in the map.
        KafkaSourceConfig<String> source = new KafkaSourceConfigBuilder<String>().build();
        // The single string 'a:9092, b:9092' is expected to be split on the comma and each part
        // trimmed.
        assertEquals(List.of("a:9092", "b:9092"), source.bootstrapServers());
        assertEquals(Set.of("t1", "t2"), source.topicNames());
        assertEquals(KafkaStartingOffset.LATEST, source.startingOffset());
        // '2s' is expected to parse to two seconds; the last test checks the ISO form as well.
        assertEquals(Duration.ofSeconds(2), source.pollTimeout());
        // No keyDeserializer is given anywhere, so ByteBufferDeserializer is the expected default.
        assertEquals(ByteBufferDeserializer.class, source.keyDeserializer());
        assertEquals(StringDeserializer.class, source.valueDeserializer());
        assertTrue(source.ssl().orElseThrow().insecure());

        // withTopicName in code is expected to override the map's topicName 'out', while every
        // other field still comes from sink.kafka.
        KafkaSinkConfig<String> sink = KafkaSinkConfigBuilder.<String>builder().withTopicName("other").build();
        // A one-item list is expected to come back as a plain string, with no brackets or
        // separator.
        assertEquals("c:9092", sink.bootstrapServersAsString());
        assertEquals("other", sink.topicName());
        assertEquals(Map.of("acks", "all"), sink.properties());
        // No keySerializer is set, yet it is expected to be StringSerializer, the same class as
        // the configured value serializer.
        assertEquals(StringSerializer.class, sink.keySerializer());
        assertEquals(StringSerializer.class, sink.valueSerializer());

        // The map from above is still in place, so the servers given in code are expected to
        // replace its 'a:9092, b:9092'.
        KafkaSourceConfig<String> fromCode = KafkaSourceConfigBuilder.<String>builder()
                .withBootstrapServers("x:9092")
                .withTopicNames("t")
                .withGroupId("g")
                .withSchemaRegistryUrl(" http://registry:8081 \n")
                .build();
        assertEquals(List.of("x:9092"), fromCode.bootstrapServers());
        // Surrounding spaces and the trailing newline are expected to be stripped from the
        // registry URL.
        assertEquals("http://registry:8081", fromCode.schemaRegistryUrl());
    }

    @Test
    void missingFieldsBadValuesAndUnknownClassesFail() {
        // Neither entry sits under source.kafka or sink.kafka, so required fields get no value
        // from the map; 'other' and 'unknown' are read only when configure names them.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "other", Map.of("startingOffset", "soon"),
                "unknown", Map.of("valueSerializer", "org.example.NoSuchSerializer")));

        // Validation runs at build time: the topic is set but groupId is not, and the message
        // names the missing field.
        IllegalStateException noGroup = assertThrows(IllegalStateException.class,
                () -> KafkaSourceConfigBuilder.builder().withTopicNames("t").build());
        assertTrue(noGroup.getMessage().contains("requires field 'groupId' to be set."), noGroup.getMessage());
        IllegalStateException noSerializer = assertThrows(IllegalStateException.class,
                () -> KafkaSinkConfigBuilder.builder().withTopicName("t").build());
        assertTrue(noSerializer.getMessage().contains("requires field 'valueSerializer' to be set."));

        // configure reads the path at once and rejects 'soon' as a starting offset, quoting the
        // full key and the value in the message.
        IllegalArgumentException badOffset = assertThrows(IllegalArgumentException.class,
                () -> KafkaSourceConfigBuilder.builder().configure("other"));
        assertEquals("The value for 'other.startingOffset' is invalid: 'soon'", badOffset.getMessage());
        // A class name that cannot be loaded is wrapped in ConfigurationException, with the
        // ClassNotFoundException kept as the cause.
        ConfigurationException unknown = assertThrows(ConfigurationException.class,
                () -> KafkaSinkConfigBuilder.builder().configure("unknown"));
        assertInstanceOf(ClassNotFoundException.class, unknown.getCause());
        // Setting a class by name from code fails right in the setter, before build is reached.
        assertThrows(ConfigurationException.class, () -> KafkaSourceConfigBuilder.builder().withKeyDeserializer("nope"));
        // An absent path fails with IllegalArgumentException; this message has no space after the
        // colon, unlike the older configurator's.
        IllegalArgumentException noPath = assertThrows(IllegalArgumentException.class,
                () -> KafkaSinkConfigBuilder.builder().configure("missing"));
        assertEquals("No configuration found for path:missing", noPath.getMessage());
    }

    @Test
    void olderConfiguratorsTakeTheMapAndSslSettings() {
        // Same map layout, fed to the older configurators, with an ssl section holding a protocol
        // and a truststore.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "source", Map.of("kafka", Map.of(
                        "bootstrapServers", "a:9092",
                        "groupId", "readers",
                        "topicNames", "t1, t2, t2",
                        "startingOffset", "LATEST",
                        "pollTimeout", "PT0.5S",
                        "properties", Map.of("max.poll.records", "10"),
                        "ssl", Map.of("protocol", "TLSv1_3", "truststore", Map.of("file", "/trust.p12", "password", "pw")))),
                "sink", Map.of("kafka", Map.of("topicName", "out", "bootstrapServers", "c:9092"))));

        // aConsumer is expected to read source.kafka without any configure call; a class passed in
        // code is kept as its name.
        var source = KafkaStreamSourceConfigurator.aConsumer().withValueDeserializer(StringDeserializer.class);
        assertEquals("readers", source.getGroupId());
        // The duplicate 't2' in 't1, t2, t2' collapses into a two-item set.
        assertEquals(Set.of("t1", "t2"), source.getTopicNames());
        assertEquals("LATEST", source.getStartingOffset().name());
        // 'PT0.5S' is an ISO-8601 duration and is expected to equal 500 ms; the uppercase 'LATEST'
        // also maps to the enum constant.
        assertEquals(Duration.ofMillis(500), source.getPollTimeout());
        assertEquals(StringDeserializer.class.getName(), source.getValueDeserializer());
        // Entries under properties pass through unchanged into the Kafka client Properties.
        assertEquals("10", source.getProperties().getProperty("max.poll.records"));
        // An ssl section alone is expected to switch security.protocol to SSL, and the enum-style
        // 'TLSv1_3' is written out as 'TLSv1.3'.
        assertEquals("SSL", source.getProperties().getProperty("security.protocol"));
        assertEquals("TLSv1.3", source.getProperties().getProperty("ssl.protocol"));
        assertEquals("/trust.p12", source.getProperties().getProperty("ssl.truststore.location"));

        // KafkaSinks is expected to pick up sink.kafka, while SSL settings given in code land in
        // the sink's properties.
        KafkaStreamSinkConfigurator<String> sink = new KafkaSinks().accepting(String.class)
                .withSSL(KafkaStreamSslConfiguration.builder()
                        .withSSLEnabledProtocols(KafkaStreamSslConfiguration.TLSProtocols.TLSv1_2,
                                KafkaStreamSslConfiguration.TLSProtocols.TLSv1_3)
                        .withKeystore("/keys.p12", "pw", "kpw")
                        .build())
                .withValueSerializer(StringSerializer.class);
        assertEquals("out", sink.getTopicName());
        assertEquals("c:9092", sink.getBootstrapServers());
        assertEquals(STRING_SERIALIZER, sink.getValueSerializer());
        // Several enabled protocols are expected joined with a comma and no space.
        assertEquals("TLSv1.2,TLSv1.3", sink.getProperties().getProperty("ssl.enabled.protocols"));
        assertEquals("/keys.p12", sink.getProperties().getProperty("ssl.keystore.location"));

        // The older configurator reports a missing path with its own wording.
        IllegalArgumentException noPath = assertThrows(IllegalArgumentException.class,
                () -> KafkaStreamSourceConfigurator.aConsumer().configure("missing"));
        assertEquals("No configuration found for path: missing, check your helm configuration", noPath.getMessage());
    }
}
