package org.galdevo.stream.api.kafka;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.LongSerializer;
import org.apache.kafka.common.serialization.Serializer;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * A dedicated class to manage Kafka-related configuration details when
 * creating instances of a Kafka sink definition.
 *
 * @param <T> type of the tuple expected to be consumed by this stream sink
 */
public class KafkaStreamSinkConfigurator<T> implements VoltStreamSinkConfigurator<T> {

    /**
     * Configuration subtree read automatically when a configurator is created, if it is present.
     */
    private static final String DEFAULT_CONFIG_PATH = "sink.kafka";

    /**
     * Fluently define KAFKA sink with expectation of the particular type {@code P}
     *
     * @param vc    instance of the class of the expected type (used for type inference)
     * @param <P>   type of the accepted tuple
     * @return an instance of {@link KafkaStreamSinkConfigurator}
     */
    public static <P> KafkaStreamSinkConfigurator<P> accepting(Class<P> vc) {
        // The class argument is ignored; the constructor already applies any "sink.kafka"
        // configuration.
        return new KafkaStreamSinkConfigurator<>();
    }

    private String topicName;

    private String bootstrapServers;

    private String valueSerializer;

    // by defaut we disable any key feature
    private Function<Object, Object> keyExtractorFunction = input -> null;
    /**
     * By default the tuple itself is the Kafka record value.
     */
    private Function<Object, Object> valueExtractorFunction = Function.identity();
    /**
     * An empty list means no headers are attached unless withHeaders is called.
     */
    private Function<Object, Iterable<Header>> headerExtractorFunction = input -> List.of();

    /**
     * Stays null until a key extractor is set, which matches the null key from the default key
     * extractor.
     */
    private String keySerializer;

    /**
     * Holds the SSL, schema registry, config file and user properties; a later put for the same
     * key replaces the earlier value.
     */
    private final Properties properties = new Properties();

    private ExceptionHandler exceptionHandler;

    private KafkaStreamSinkConfigurator() {
        // Runs before any setter, so explicit fluent calls override values loaded from
        // configuration.
        autoConfigureBuilder();
    }

    /**
     * SETTER API
     */

    /**
     * Define Kafka topic name the stream need to target
     *
     * @param topicName topic name to save data to
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withTopicName(String topicName) {
        // The value goes through Property.extractSafe before storage rather than being kept as
        // given.
        this.topicName = Property.extractSafe(topicName);
        return this;
    }

    /**
     * Define Kafka list of bootstrap servers (aka. Kafka Endpoint)
     *
     * @param bootstrapServers coma-separated string with multiple servers definition
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = Property.extractSafe(bootstrapServers);
        return this;
    }

    /**
     * Define SSL configuration for Kafka connection
     *
     * @param sslConfigurator instance of the {@link KafkaStreamSslConfiguration} containing proper credentials
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withSSL(KafkaStreamSslConfiguration sslConfigurator) {
        // Copies the SSL properties into the shared map, replacing any keys that are already set.
        properties.putAll(sslConfigurator.getProperties());
        return this;
    }

    /**
     * Define additional properties for underlying Kafka producer
     *
     * @param key   the name of property
     * @param value the value of property
     *
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withProperty(String key, String value) {
        properties.setProperty(key, value);
        return this;
    }

    /**
     * Define additional properties for underlying Kafka producer
     *
     * @param key   the name of property
     * @param value the value of property
     *
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withProperty(String key, int value) {
        // Numeric and boolean overloads store their text form, because Properties holds strings.
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define additional properties for underlying Kafka producer
     *
     * @param key   the name of property
     * @param value the value of property
     *
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withProperty(String key, long value) {
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define additional properties for underlying Kafka producer
     *
     * @param key   the name of property
     * @param value the value of property
     *
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withProperty(String key, boolean value) {
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define the value serializer used to serialize data from Volt to Kafka
     *
     * @param serializerClass generic Kafka's serializer class
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withValueSerializer(Class<? extends Serializer<?>> serializerClass) {
        return withValueSerializer(serializerClass.getName());
    }

    /**
     * Define the value serializer used to serialize data from Volt to Kafka
     *
     * @param serializerClass fully qualified serializer class name (string)
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withValueSerializer(String serializerClass) {
        this.valueSerializer = serializerClass;
        return this;
    }

    /**
     * Define custom key extraction function. By default, the key-extraction is turned OFF (null key).
     * <p>
     * When extraction function is specified, the current sink will be converted to the proper Kafka tuple (i.e. a tuple that can be
     * enriched with additional metadata). The exact type of the tuple is defined by the type of the return value of the lambda. Currently, the
     * Long type is supported. If other types are required, use the longer version {@link #withKeyExtractor(Function, Class)} that allows
     * providing a custom serializer.
     * <p>
     * Note: if the function that you provide throws an exception, the whole stream pipeline will fail.
     *
     * @param extractorFunction the key extraction function
     *
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withKeyExtractor(Function<T, Long> extractorFunction) {
        // Key values are serialized with Kafka's LongSerializer, so the extractor must return
        // Long.
        return withKeyExtractor(extractorFunction, LongSerializer.class);
    }

    /**
     * Define custom key extraction function. By default, the key-extraction is turned OFF (null key).
     * <p>
     * When extraction function is specified, the current sink will be converted to the proper Kafka tuple (i.e. a tuple that can be
     * enriched with additional metadata). The exact type of the tuple is defined by the type of the return value of the lambda.
     * <p>
     * Note 1: make sure that both the lambda function return type and the serializer generic type {@code K} match.
     * <p>
     * Note 2: if the function that you provide throws an exception, the whole stream pipeline will fail.
     *
     * @param extractorFunction the key extraction function
     * @param serializerClass   custom key serializer
     * @param <K>               Kafka key type
     *
     * @return and instance of this object where further configuration can be performed
     */
    @SuppressWarnings("unchecked")
    public <K> KafkaStreamSinkConfigurator<T> withKeyExtractor(Function<T, K> extractorFunction, Class<? extends Serializer<K>> serializerClass) {
        // The wrapper accepts Object because stored extractors are untyped, and the unchecked cast
        // back to T fails only when the function is applied.
        this.keyExtractorFunction = tuple -> extractorFunction.apply((T) tuple);
        // Only the serializer class name is kept; the class itself is not loaded here.
        this.keySerializer = serializerClass.getName();
        return this;
    }

    /**
     * Define custom value extraction function. By default, the tuple itself is used as the value.
     * <p>
     * When extraction function is specified, the current sink will be converted to the proper Kafka tuple (i.e. a tuple that can be
     * enriched with additional metadata). The exact type of the tuple is defined by the type of the return value of the lambda.
     * <p>
     * Note: if the function that you provide throws an exception, the whole stream pipeline will fail.
     *
     * @param extractorFunction the value extraction function
     * @param serializerClass   custom value serializer
     * @param <K>               Kafka value type (corresponding to the serializer type {@code K}
     *
     * @return and instance of this object where further configuration can be performed
     */
    @SuppressWarnings("unchecked")
    public <K> KafkaStreamSinkConfigurator<T> withValueExtractor(Function<T, K> extractorFunction, Class<? extends Serializer<?>> serializerClass) {
        // Sets the value serializer too, so a later withValueSerializer call replaces the
        // serializer chosen here.
        this.valueExtractorFunction = tuple -> extractorFunction.apply((T) tuple);
        return withValueSerializer(serializerClass);
    }

    /**
     * Define custom headers extraction function. By default, no headers are added.
     * <p>
     * When extraction function is specified, the current sink will be converted to the proper Kafka tuple (i.e. a tuple that can be
     * enriched with additional metadata).
     * <p>
     * Note: if the function that you provide throws an exception, the whole stream pipeline will fail.
     *
     * @param extractorFunction the headers extraction function
     *
     * @return and instance of this object where further configuration can be performed
     */
    @SuppressWarnings("unchecked")
    public <K> KafkaStreamSinkConfigurator<T> withHeaders(Function<T, Iterable<Header>> extractorFunction) {
        // The type parameter K is not used by this method.
        this.headerExtractorFunction = tuple -> extractorFunction.apply((T) tuple);
        return this;
    }

    /**
     * Define Avro specific configuration
     *
     * @param schemaRegistryUrl URL to the Avro schema registry service
     * @return and instance of this object where further configuration can be performed
     */
    public KafkaStreamSinkConfigurator<T> withSchemaRegistry(String schemaRegistryUrl) {
        schemaRegistryUrl = Property.extractSafe(schemaRegistryUrl);
        // Stored as a plain producer property under Kafka's "schema.registry.url" key.
        return withProperty("schema.registry.url", schemaRegistryUrl);
    }

    /**
     * Define a custom exception handler to handle all exceptions happening in this stream.
     *
     * @param exceptionHandler an instance of {@link ExceptionHandler} implementing the logic
     * @return and instance of this object where further configuration can be performed
     */
    public VoltStreamSinkConfigurator<T> withExceptionHandler(ExceptionHandler exceptionHandler) {
        // The return type is the interface, so further chaining after this call reaches only
        // interface methods.
        this.exceptionHandler = exceptionHandler;
        return this;
    }


    /**
     * GETTER API
     */

    /**
     * Private API
     */
    String getTopicName() {
        return topicName;
    }

    String getBootstrapServers() {
        return bootstrapServers;
    }

    String getValueSerializer() {
        return valueSerializer;
    }

    String getKeySerializer() {
        return keySerializer;
    }

    Object extractKey(Object value) {
        return keyExtractorFunction.apply(value);
    }

    Object extractValue(Object value) {
        return valueExtractorFunction.apply(value);
    }

    Iterable<Header> extractHeader(Object value) {
        return headerExtractorFunction.apply(value);
    }

    Properties getProperties() {
        return properties;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Loads settings from an explicit configuration path and overwrites the values set so far,
     * including any loaded from "sink.kafka".
     */
    public KafkaStreamSinkConfigurator<T> configure(String path) {
        Configuration config = getConfiguration();
        if (!config.findByPath(path).hasValue()) {
            // Fails fast if the path is missing, instead of silently keeping the defaults.
            throw new IllegalArgumentException("No configuration found for path: " + path + ", check your helm configuration");
        }
        configureBuilder(path);
        return this;
    }

    /**
     * A missing default path is not an error here; the sink then relies only on the fluent
     * setters.
     */
    private void autoConfigureBuilder() {
        if (getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    private void configureBuilder(String path) {
        Configuration configuration = getConfiguration();

        // Set to null when the key is missing, which clears any earlier value.
        topicName = configuration.findByPath(path, "topicName")
                .orElse(null);

        bootstrapServers = configuration.findByPath(path, "bootstrapServers")
                .orElse(null);

        Configuration.ConfigurationPart schemaRegistry = configuration.findByPath(path, "schemaRegistry");
        if (schemaRegistry.hasValue()) {
            // Goes through withSchemaRegistry, so the value passes through extractSafe the same
            // way as a direct call.
            withSchemaRegistry(schemaRegistry.asString());
        }

        Map<String, String> properties = configuration.findByPath(path, "properties")
                .orElse(Map.of());
        // Configured properties are merged into the existing map, not used to replace it.
        this.properties.putAll(properties);

        // SSL settings are applied last, so their keys win over the same keys under "properties".
        withSSL(KafkaStreamSslConfiguration.create(configuration, path));
    }
}
