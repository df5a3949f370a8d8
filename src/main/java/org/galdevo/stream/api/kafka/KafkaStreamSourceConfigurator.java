package org.galdevo.stream.api.kafka;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.serialization.ByteBufferDeserializer;
import org.apache.kafka.common.serialization.Deserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * A dedicated class to manage Kafka-related configuration details when creating instances of
 * a Kafka source definition.
 * <p>
 * The class provides a fluent API that enables construction of the definition in a
 * step-by-step manner.
 *
 * @param <K> Kafka key type
 * @param <V> Kafka value type
 */
public class KafkaStreamSourceConfigurator<K, V> implements VoltStreamSourceConfigurator<KafkaRequest<K, V>> {

    /**
     * The logger is named "KAFKA" rather than after the class.
     */
    private static final Logger LOG = LoggerFactory.getLogger("KAFKA");

    /**
     * Public so other code can refer to the default source configuration subtree.
     */
    public static final String DEFAULT_CONFIG_PATH = "source.kafka";

    /**
     * Fluently define KAFKA source with expectation of the particular type
     * <p>
     * Defining source starts with choosing desired key and values deserializers.
     *
     * @return an instance of {@link KafkaStreamSourceConfigurator}
     */
    public static KafkaStreamSourceConfigurator<ByteBuffer, ByteBuffer> aConsumer() {
        // ByteBuffer deserializers are the defaults; the withKey/withValueDeserializer calls then
        // return new, retyped instances.
        return new KafkaStreamSourceConfigurator<>(ByteBufferDeserializer.class, ByteBufferDeserializer.class);
    }

    private static <KEY, VALUE> KafkaStreamSourceConfigurator<KEY, VALUE> overrideKey(
            KafkaStreamSourceConfigurator<?, VALUE> previous,
            Class<? extends Deserializer<KEY>> keyDeserializerClass
    ) {
        // Builds a new instance because the generic type changes; the settings are copied from the
        // previous instance.
        return new KafkaStreamSourceConfigurator<>(keyDeserializerClass, previous.valueDeserializer, previous);
    }

    private static <KEY, VALUE> KafkaStreamSourceConfigurator<KEY, VALUE> overrideValue(
            KafkaStreamSourceConfigurator<KEY, ?> previous,
            Class<? extends Deserializer<VALUE>> valueDeserializerClass
    ) {
        // Keeps the key deserializer and copies all settings, changing only the value type.
        return new KafkaStreamSourceConfigurator<>(previous.keyDeserializer, valueDeserializerClass, previous);
    }

    private static <KEY, VALUE> KafkaStreamSourceConfigurator<KEY, VALUE> overrideValue(
            KafkaStreamSourceConfigurator<KEY, ?> previous,
            Class<? extends Deserializer<?>> valueDeserializerClass,
            Class<VALUE> valueClass
    ) {
        // The extra class argument only binds VALUE, for deserializers whose generic type cannot
        // be written directly.
        return new KafkaStreamSourceConfigurator<>(previous.keyDeserializer, valueDeserializerClass, valueClass, previous);
    }

    private final Class<? extends Deserializer<K>> keyDeserializer;

    private final Class<? extends Deserializer<V>> valueDeserializer;

    private final Properties properties = new Properties();

    private String groupId;

    private Set<String> topicNames;

    private String bootstrapServers;

    /**
     * EARLIEST is the default, so a new consumer reads a topic from the start.
     */
    private KafkaStartingOffset startingOffset = KafkaStartingOffset.EARLIEST;

    /**
     * A poll timeout of 250 ms is used per polling iteration unless configured otherwise.
     */
    private Duration pollTimeout = Duration.ofMillis(250);

    private Duration maxCommitTimeout = Duration.ofSeconds(10);

    /**
     * With the default of 3, a failed commit is retried up to 3 more times.
     */
    private int maxCommitRetries = 3;

    /**
     * The default handler only logs and then lets the source continue.
     */
    private KafkaSourceExceptionHandler exceptionHandler = (kafkaConsumer, context, ex) -> {
        LOG.warn("Kafka source caught exception", ex);
        LOG.debug("Customize the exception handler with org.galdevo.stream.api.pipeline.VoltStreamBuilder.onError method when defining a stream.");
    };

    private KafkaStreamSourceConfigurator(
            Class<? extends Deserializer<K>> keyDeserializerClass,
            Class<? extends Deserializer<V>> valueDeserializerClass
    ) {
        this.keyDeserializer = keyDeserializerClass;
        this.valueDeserializer = valueDeserializerClass;
        // Loads "source.kafka" first, so later fluent calls override it; the copy constructors
        // skip this and keep the copied state.
        this.autoConfigureBuilder();
    }

    private KafkaStreamSourceConfigurator(
            Class<? extends Deserializer<K>> keyDeserializerClass,
            Class<? extends Deserializer<V>> valueDeserializerClass,
            KafkaStreamSourceConfigurator<?, ?> other
    ) {
        // The properties are copied into a new map, but topicNames is the same Set reference as in
        // the other instance.
        this.properties.putAll(other.getProperties());
        this.groupId = other.groupId;
        this.topicNames = other.topicNames;
        this.bootstrapServers = other.bootstrapServers;
        this.startingOffset = other.startingOffset;
        this.keyDeserializer = keyDeserializerClass;
        this.valueDeserializer = valueDeserializerClass;
        this.pollTimeout = other.pollTimeout;
        this.maxCommitTimeout = other.maxCommitTimeout;
        this.maxCommitRetries = other.maxCommitRetries;
        this.exceptionHandler = other.exceptionHandler;
    }

    private KafkaStreamSourceConfigurator(
            Class<? extends Deserializer<K>> keyDeserializerClass,
            Class<? extends Deserializer<?>> valueDeserializerClass,
            Class<V> valueClass,
            KafkaStreamSourceConfigurator<?, ?> other
    ) {
        // Raw cast: the value deserializer's generic type is not checked against V.
        this(keyDeserializerClass, (Class) valueDeserializerClass, other);
    }


    /**
     * Define a consumer group.
     *
     * @param groupId name of the consumer group
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withGroupId(String groupId) {
        this.groupId = Property.extractSafe(groupId);
        return this;
    }

    /**
     * Define a coma-separated list of Kafka topic names (as string)
     *
     * @param topicNames coma-separated list of Kafka topic names
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withTopicNames(String topicNames) {
        // Property.extractSafeList turns the text into a Set, so duplicate topic names become one.
        this.topicNames = Property.extractSafeList(topicNames);
        return this;
    }

    /**
     * Define Avro specific configuration
     *
     * @param schemaUrl URL to the Avro schema registry service
     * @return an instance of this class to continue with the configuration.
     */
    public KafkaStreamSourceConfigurator<K, V> withSchemaRegistryUrl(String schemaUrl) {
        schemaUrl = Property.extractSafe(schemaUrl);
        // Shares the same property key as the sink, "schema.registry.url".
        return withProperty("schema.registry.url", schemaUrl);
    }

    /**
     * Configure how often Kafka need to be polled.
     *
     * @param pollTimeout a timeout for each Kafka polling iteration
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withPollTimeout(Duration pollTimeout) {
        this.pollTimeout = pollTimeout;
        return this;
    }

    /**
     * Configures the automatic retries attempted when a commit to kafka fails.
     *
     * @param maxCommitRetries The number of commit retries
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withMaxCommitRetries(int maxCommitRetries) {
        this.maxCommitRetries = maxCommitRetries;
        return this;
    }

    /**
     * Configure the maximum timeout when sending commit messages to Kafka.
     *
     * @param maxCommitTimeout value of the max commit timeout
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withMaxCommitTimeout(Duration maxCommitTimeout) {
        this.maxCommitTimeout = maxCommitTimeout;
        return this;
    }

    /**
     * Define additional properties for underlying Kafka consumer
     *
     * @param key   the name of property
     * @param value the value of property
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withProperty(String key, String value) {
        properties.setProperty(key, value);
        return this;
    }

    /**
     * Define additional properties for underlying Kafka consumer
     *
     * @param key   the name of property
     * @param value the value of property
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withProperty(String key, int value) {
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define additional properties for underlying Kafka consumer
     *
     * @param key   the name of property
     * @param value the value of property
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withProperty(String key, long value) {
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define additional properties for underlying Kafka consumer
     *
     * @param key   the name of property
     * @param value the value of property
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withProperty(String key, boolean value) {
        return withProperty(key, String.valueOf(value));
    }

    /**
     * Define the Kafka's server endpoint
     *
     * @param bootstrapServers coma-separated string with list of servers
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = Property.extractSafe(bootstrapServers);
        return this;
    }

    /**
     * Define some SSL configuration
     *
     * @param sslConfigurator an instance of {@link KafkaStreamSslConfiguration}
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withSSL(KafkaStreamSslConfiguration sslConfigurator) {
        properties.putAll(sslConfigurator.getProperties());
        return this;
    }

    /**
     * Define key deserializer
     *
     * @param deserializerClass Kafka's generic key deserializer class
     * @param <KEY>             key type used for type checking
     * @return an instance of this class to continue with the configuration
     */
    public <KEY> KafkaStreamSourceConfigurator<KEY, V> withKeyDeserializer(Class<? extends Deserializer<KEY>> deserializerClass) {
        // Returns a new instance; setters called earlier on this instance are carried over, but
        // this instance is no longer the one being built.
        return overrideKey(this, deserializerClass);
    }

    /**
     * Define value deserializer
     *
     * @param deserializerClass Kafka's generic value deserializer class
     * @param <VALUE>           value type using for type checking
     * @return an instance of this class to continue with the configuration
     */
    public <VALUE> KafkaStreamSourceConfigurator<K, VALUE> withValueDeserializer(Class<? extends Deserializer<VALUE>> deserializerClass) {
        return overrideValue(this, deserializerClass);
    }


    /**
     * Define value deserializer
     *
     * @param deserializerClass Kafka's generic value deserializer class
     * @param deserializedType  super-type used to help with type checking
     * @param <VALUE>           value type using for type checking
     * @return an instance of this class to continue with the configuration
     */
    public <VALUE> KafkaStreamSourceConfigurator<K, VALUE> withValueDeserializer(Class<? extends Deserializer<?>> deserializerClass, Class<VALUE> deserializedType) {
        // The caller must make sure the deserializer really produces deserializedType, since the
        // compiler cannot check this.
        return overrideValue(this, deserializerClass, deserializedType);
    }

    /**
     * Define from where the current Kafka source need to consume events once it starts its operation
     *
     * @param startingOffsets one of the {@link KafkaStartingOffset} values
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withStartingOffset(KafkaStartingOffset startingOffsets) {
        this.startingOffset = startingOffsets;
        return this;
    }

    /**
     * Define a custom exception handler to handle all exceptions happening in this stream. If the exception
     * handler is not defined, exceptions are logged.
     *
     * @param exceptionHandler an instance of {@link KafkaSourceExceptionHandler} implementing the logic
     * @return an instance of this class to continue with the configuration
     */
    public KafkaStreamSourceConfigurator<K, V> withExceptionHandler(KafkaSourceExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * GETTER API
     */

    /**
     * Private API
     */
    Set<String> getTopicNames() {
        return topicNames;
    }

    String getBootstrapServers() {
        return bootstrapServers;
    }

    String getKeyDeserializer() {
        return keyDeserializer.getName();
    }

    String getValueDeserializer() {
        return valueDeserializer.getName();
    }

    KafkaStartingOffset getStartingOffset() {
        return startingOffset;
    }

    Properties getProperties() {
        return properties;
    }

    Duration getPollTimeout() {
        return pollTimeout;
    }

    public int getMaxCommitRetries() {
        return maxCommitRetries;
    }

    public Duration getMaxCommitTimeout() {
        return maxCommitTimeout;
    }

    public KafkaSourceExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Re-reads settings from the given path and overwrites the earlier values; it throws when the
     * path has no value.
     */
    public KafkaStreamSourceConfigurator<K, V> configure(String path) {
        Configuration config = getConfiguration();
        if (!config.findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path: " + path + ", check your helm configuration");
        }
        configureBuilder(path);
        return this;
    }

    private void autoConfigureBuilder() {
        if (getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    private void configureBuilder(String path) {
        Configuration configuration = getConfiguration();

        // A missing key resets the field to null, even when a value was set earlier.
        groupId = configuration.findByPath(path, "groupId")
                .orElse(null);

        bootstrapServers = configuration.findByPath(path, "bootstrapServers")
                .orElse(null);


        Configuration.ConfigurationPart topics = configuration.findByPath(path, "topicNames");
        if (topics.hasValue()) {
            // Split on commas and trimmed, so "a, b, a" yields "a" and "b".
            topicNames = Arrays.stream(topics.asString().split(",")).map(String::trim).collect(Collectors.toSet());
        }

        Configuration.ConfigurationPart startingOffset = configuration.findByPath(path, "startingOffset");
        if (startingOffset.hasValue()) {
            // valueOf is case-sensitive and throws for unknown names, for example "earliest".
            this.startingOffset = KafkaStartingOffset.valueOf(startingOffset.asString());
        }

        Configuration.ConfigurationPart pollTimeout = configuration.findByPath(path, "pollTimeout");
        if (pollTimeout.hasValue()) {
            // Uses ISO-8601 duration text, for example "PT0.5S" for 500 ms; any other format
            // throws.
            this.pollTimeout = Duration.parse(pollTimeout.asString());
        }
        Configuration.ConfigurationPart maxCommitTimeout = configuration.findByPath(path, "maxCommitTimeout");
        if (maxCommitTimeout.hasValue()) {
            this.maxCommitTimeout = Duration.parse(maxCommitTimeout.asString());
        }

        Configuration.ConfigurationPart maxCommitRetries = configuration.findByPath(path, "maxCommitRetries");
        if (maxCommitRetries.hasValue()) {
            this.maxCommitRetries = maxCommitRetries.asInt();
        }


        Configuration.ConfigurationPart schemaRegistry = configuration.findByPath(path, "schemaRegistry");
        if (schemaRegistry.hasValue()) {
            withSchemaRegistryUrl(schemaRegistry.asString());
        }

        Map<String, String> properties = configuration.findByPath(path, "properties")
                .orElse(Map.of());
        // Configured properties are merged into the existing map, replacing values for the same
        // keys.
        this.properties.putAll(properties);

        // SSL is applied last, so its keys override the same keys from "properties".
        withSSL(KafkaStreamSslConfiguration.create(configuration, path));
    }
}
