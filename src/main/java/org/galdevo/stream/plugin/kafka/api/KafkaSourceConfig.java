/*
 * Holds the settings for a Kafka consumer source: broker addresses, the set of topics, the
 * consumer group, the starting-offset policy, poll and commit-retry limits, extra client
 * properties, key and value deserializer classes, an error handler, optional SSL settings and a
 * schema registry URL. The annotations only attach metadata; the record itself checks nothing, so
 * "required" flags and default values such as "earliest", "1s" or "3" are not applied here when a
 * component is null or zero. The only behaviour the record adds is the trimmed schema registry URL
 * accessor.
 */
package org.galdevo.stream.plugin.kafka.api;

import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.JAVA;
import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.YAML;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.kafka.common.serialization.Deserializer;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Configuration;
import org.galdevo.stream.processor.VoltSP.Documentation.Example;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Source;
import org.galdevo.stream.security.api.SslConfig;

@Documentation(
    description = """
        The $source$ source consumes data from an Apache Kafka topic. It allows configuration of consumer properties,
        such as topic names, bootstrap servers, poll timeout, starting offsets, and more.
        This source is suitable for integrating real-time data from Kafka into your streaming pipeline.
        """,
    configurations = {
        @Configuration(language = JAVA, code =
          """
          KafkaSourceConfigBuilder.<String>builder()
             .withGroupId("my-group")
             .withTopicNames("topicA", "topicB")
             .withBootstrapServers("serverA:9092", "serverB:9092")
             .withStartingOffset(KafkaStartingOffset.EARLIEST)
             .withPollTimeout(Duration.ofMillis(250))
             .withMaxCommitRetries(3)
             .withMaxCommitTimeout(Duration.ofSeconds(10)
          );
          """
        ),
        @Configuration(language = YAML,
            code =
                """
                source:
                  kafka:
                    groupId: "my-group"
                    bootstrapServers:
                      - "serverA:9092"
                      - "serverB:9092"
                    topicNames:
                      - "topicA"
                      - "topicB"
                    startingOffset: "EARLIEST"
                    pollTimeout: "PT0.25S"
                    maxCommitTimeout: "PT10S"
                    maxCommitRetries: 3
                    properties:
                      key1: value1
                      key2: value2
                """
        ),
    },
    examples = @Example(language = JAVA,
        inline =
            """
            ```java
            KafkaSourceConfigBuilder.<String>builder()
                .withKeyDeserializer(StringDeserializer.class)
                .withValueDeserializer(StringDeserializer.class)
                .withGroupId("my-group")
                .withTopicNames("topicA", "topicB")
                .withBootstrapServers(List.of("serverA:9092","serverB:9092"))
                .withStartingOffset(KafkaStartingOffset.LATEST)
                .withPollTimeout(Duration.ofMillis(500))
                .withMaxCommitRetries(5)
                .withMaxCommitTimeout(Duration.ofSeconds(15))
                .withSslBuilder(builder -> builder
                    .withTrustStoreFile("/path/to/truststore.jks")
                    .withTrustStorePassword("truststore-password")
                    .withKeyStoreFile("/path/to/keystore.jks")
                    .withKeyPassword("keystore-password")
                    .withKeyPassword("key-password"))
                .withExceptionHandler((kafkaConsumer, context, ex) ->\s
                    System.err.println("Error while consuming data: " + ex.getMessage())
                );
            ```
    
            This configuration is designed for consuming real-time data from Kafka topics,
             with support for secure communication and custom error handling.
            """
    )
)
@Source(name = "kafka", implementation = "org.galdevo.stream.plugin.kafka.KafkaSource")
public record KafkaSourceConfig<V>(
    @Field(description = "A list of host/port pairs used to establish the initial connection to the Kafka cluster. " +
          "Clients use this list to bootstrap and discover the full set of Kafka brokers.", required = true)
    List<String> bootstrapServers,
    @Field(description = "", required = true) Set<String> topicNames,
    @Field(description =
        "A unique string that identifies the consumer group this consumer belongs to.",
        required = true)
    String groupId,
    @Field(description =
        """
        What to do when there is no initial offset in Kafka or if the current offset does not exist any more:
        - earliest: automatically reset the offset to the earliest offset.
        - latest: automatically reset the offset to the latest offset.
        - none: throw exception to the consumer if no previous offset is found for the consumer's group.

        Equivalent to Kafka `auto.offset.reset` setting.
        """, required = true, defaultValue = "earliest")
    KafkaStartingOffset startingOffset,
    @Field(description = "The maximum time to block the receiving thread.", defaultValue = "1s") Duration pollTimeout,
    @Field(description = "Sets the maximum timeout for commit retries.", defaultValue = "10s") Duration maxCommitTimeout,
    @Field(description = "Configures the maximum number of retries for committing offsets.", defaultValue = "3") int maxCommitRetries,
    @Field(description = "Adds or overrides a specific Kafka client property, allowing customization for advanced configurations.") Map<String, String> properties,
    @Field(description = "Kafka key deserializer", defaultValue = "org.apache.kafka.common.serialization.ByteBufferDeserializer", required = true)
    Class<? extends Deserializer<?>> keyDeserializer,
    @Field(description = "Kafka value deserializer", defaultValue = "org.apache.kafka.common.serialization.ByteBufferDeserializer", required = true)
    Class<? extends Deserializer<V>> valueDeserializer,
    @Field(description = "Custom exception handler enabling interception of all errors related to this source.") KafkaSourceExceptionHandler exceptionHandler,
    @Field(description = "SSL configuration.") Optional<SslConfig> ssl,
    @Field(description = "Schema registry URL") String schemaRegistryUrl
    ) {
    // Replaces the accessor the record would otherwise generate, so every caller gets the URL
    // without surrounding whitespace; the stored component keeps whatever was passed to the
    // constructor. A null URL comes back as null rather than throwing, so callers that need a
    // registry must still check for null. For example, "  registry:8081 " read from a config file
    // comes back as "registry:8081".
    public String schemaRegistryUrl(){
        // String.trim strips leading and trailing characters up to and including the space
        // character, so a value made only of spaces comes back as an empty string, not null;
        // callers that treat an empty URL as absent need their own check.
        return this.schemaRegistryUrl == null ? null : this.schemaRegistryUrl.trim();
    }
}
