package org.galdevo.stream.plugin.kafka.api;

import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.JAVA;
import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.YAML;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.Serializer;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Configuration;
import org.galdevo.stream.processor.VoltSP.Documentation.Example;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Sink;
import org.galdevo.stream.security.api.SslConfig;

/**
 * Configuration for using Apache Kafka as the stream sink.
 *
 * @param bootstrapServers A list of host/port pairs used to establish the initial connection to the Kafka cluster. Clients use this list to bootstrap and discover the full set of Kafka brokers.
 * @param topicName Sets the Kafka topic name where data will be sent.
 * @param properties Adds or overrides a specific Kafka client property, allowing customization for advanced configurations.
 * @param ssl SSL configuration.
 * @param keySerializer Kafka key serializer. Defaults to {@link org.apache.kafka.common.serialization.StringSerializer}
 * @param valueSerializer Kafka value serializer.
 * @param exceptionHandler Custom exception handler enabling interception of all errors related to this sink.
 * @param keyExtractor A function that extracts the message key from the given output object.
 *                     The extracted key is used by Kafka for partitioning and message ordering within a topic.
 * @param valueExtractor A function that extracts the message value (payload) from the output object.
 *                       This is the core content of the Kafka message.
 * @param headerExtractor A function that extracts Kafka headers from the output object.
 *                        Headers can carry metadata or additional context alongside the message and are represented
 *                        as key-value pairs (Header objects).
 * @param schemaRegistryUrl Schema registry URL
 * @param <T> The input object
 */
@Documentation(
    description = """
        The $sink$ sink sends data to an Apache Kafka topic. It supports a variety of configurations such as specifying
         the topic name, bootstrap servers, key and value serializers, SSL configuration, and more.
         This sink is ideal for integrating with Kafka for real-time data streaming.
        """,
    configurations = {
        @Configuration(language = JAVA, code =
            """
            KafkaSinkConfigBuilder.<String>builder()
                .withTopicName("my-topic")
                .withBootstrapServers("kafka.example.com:9092")
                .withSchemaRegistryUrl("http://registry.example.com")
                .addPropertiesEntry("key1", "value1")
                .withHeaderExtractor(string -> List.of(new RecordHeader("encoding", ...)))
                .withSslBuilder(builder -> builder
                    .withTrustStoreFile("/path/to/truststore.jks")
                    .withTrustStorePassword("truststore-password")
                    .withKeyStoreFile("/path/to/keystore.jks")
                    .withKeyStorePassword("keystore-password")
                    .withKeyPassword("key-password"))
                .withValueSerializer(IntegerSerializer.class)
            """
        ),
        @Configuration(language = YAML, code =
            """
            sink:
              kafka:
                topicName: "my-topic"
                bootstrapServers: "kafka.example.com:9092"
                schemaRegistryUrl: "http://registry.example.com"
                valueSerializer: "org.apache.kafka.common.serialization.StringSerializer"
                properties:
                  key1: value1
            """
        ),
    },
    examples = @Example(language = JAVA,
        inline =
            """

            ```java
            KafkaStreamSinkConfigurator.accepting(String.class)
               .withTopicName("my-topic")
               .withBootstrapServers("kafka.example.com:9092")
               .withSchemaRegistry("http://registry.example.com")
               .withProperty("key1", "value1")
               .withHeaders(string -> List.of(new RecordHeader("encoding", ...))
               .withSSL(
                   KafkaStreamSslConfiguration.builder()
                       .withTruststore("/path/to/truststore.jks", "truststore-password")
                       .withKeystore("/path/to/keystore.jks", "keystore-password", "key-password")
                       .build()
                   );
            ```

            This configuration is designed for consuming real-time data from Kafka topics,
             with support for secure communication.
            """)
)
@Sink(name = "kafka", implementation = "org.galdevo.stream.plugin.kafka.KafkaSink")
public record KafkaSinkConfig<T>(
    @Field(description = """
        A list of host/port pairs used to establish the initial connection to the Kafka cluster.
        Clients use this list to bootstrap and discover the full set of Kafka brokers.""",
        required = true) List<String> bootstrapServers,
    @Field(description = "Sets the Kafka topic name where data will be sent.", required = true) String topicName,
    @Field(description = "Adds or overrides a specific Kafka client property, allowing customization for advanced configurations.") Map<String, String> properties,
    @Field(description = "SSL configuration.") Optional<SslConfig> ssl,
    @Field(description = "Kafka key deserializer", defaultValue = "org.apache.kafka.common.serialization.StringSerializer", required = true)
    Class<? extends Serializer<?>> keySerializer,
    @Field(description = "Kafka value deserializer", required = true) Class<? extends Serializer<?>> valueSerializer,
    @Field(description = "Custom exception handler enabling interception of all errors related to this sink.") ExceptionHandler exceptionHandler,
    @Field(description = """
        A function that extracts the message key from the given output object.
        The extracted key is used by Kafka for partitioning and message ordering within a topic.""") Function<T, Object> keyExtractor,
    @Field(description = """
        A function that extracts the message value (payload) from the output object.
        This is the core content of the Kafka message.""") Function<T, Object> valueExtractor,
    @Field(description = """
        A function that extracts Kafka headers from the output object.
        Headers can carry metadata or additional context alongside the message and are represented
        as key-value pairs (Header objects).""") Function<T, Iterable<Header>> headerExtractor,
    @Field(description = "Schema registry URL") String schemaRegistryUrl
) {

    // Surrounding whitespace is trimmed on every read, so a URL taken from YAML with stray spaces
    // or a trailing newline still compares and connects as typed. A null stays null rather than
    // becoming an empty string, so callers can tell "not set" apart from "set".
    public String schemaRegistryUrl(){
        return this.schemaRegistryUrl == null ? null : this.schemaRegistryUrl.trim();
    }

    // Joins the list into the comma-separated form Kafka clients take for the bootstrap servers
    // setting. For example, ["a:9092", "b:9092"] becomes "a:9092,b:9092", and a single entry comes
    // back with no comma. A null list makes String.join throw a NullPointerException, and an empty
    // list gives an empty string.
    public String bootstrapServersAsString() {
        return String.join(",", this.bootstrapServers);
    }
}
