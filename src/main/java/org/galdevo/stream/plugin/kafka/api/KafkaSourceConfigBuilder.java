/*
 * Collects the settings of a Kafka source and turns them into a KafkaSourceConfig. The constructor
 * first sets both deserializers to the ByteBuffer deserializer, loaded by class name. It then
 * reads the "source.kafka" section of the configuration from getConfiguration(), if one exists, so
 * any with* call made afterwards overrides values from that section. configure(path) reads another
 * section the same way, and configureBuilder only overwrites a field when its key has a value.
 * build checks that the required fields are non-null and passes them to the config constructor,
 * building SSL settings only if an SSL builder was ever created.
 */
package org.galdevo.stream.plugin.kafka.api;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.kafka.common.serialization.Deserializer;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.kafka.KafkaRequest;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.ConfigurationException;
import org.galdevo.stream.security.api.SslConfigBuilder;
import org.galdevo.stream.utils.DurationParser;

/**
 * The unchecked warnings come from casting Class.forName results to parameterized Deserializer
 * class types in the constructor, the string setters and configureBuilder.
 */
@SuppressWarnings({ "unchecked", "nls" })
public final class KafkaSourceConfigBuilder<V> implements VoltStreamSourceConfigurator<KafkaRequest<?, V>>
{
    // Default section that the constructor reads automatically; configure(path) is needed for any
    // other section.
    public static final String CONFIG_PATH = "source.kafka";

    // Starts empty rather than null, so build's null check passes even if no servers are ever set;
    // only an explicit null from a setter makes build fail here.
    private List<String> bootstrapServers = new ArrayList<>();
    // Same as bootstrapServers: empty by default and non-null unless a setter passes null.
    private Set<String> topicNames = new HashSet<>();
    private String groupId;
    // Defaults here apply only when neither the configuration nor a setter supplies a value:
    // earliest offset, 1 second poll, 10 second commit timeout and 3 commit retries.
    private KafkaStartingOffset startingOffset = KafkaStartingOffset.EARLIEST;
    private Duration pollTimeout = DurationParser.parse("1s");
    private Duration maxCommitTimeout = DurationParser.parse("10s");
    private int maxCommitRetries = 3;
    private Map<String, String> properties = new HashMap<>();
    // Always non-null after construction, because the constructor loads a default class or throws.
    private Class<? extends Deserializer<?>> keyDeserializer;
    private Class<? extends Deserializer<V>> valueDeserializer;
    private KafkaSourceExceptionHandler exceptionHandler;
    // Stays null until withSslBuilder or an "ssl" configuration key creates it; build maps null to
    // Optional.empty().
    private SslConfigBuilder ssl;
    // Optional, with no default; build passes it through unchecked, even when null.
    private String schemaRegistryUrl;

    public KafkaSourceConfigBuilder()
    {
        try {
            // A missing class is rethrown as a ConfigurationException, so construction fails
            // rather than leaving the field null.
            keyDeserializer = (Class<? extends Deserializer<?>>) Class
                    .forName("org.apache.kafka.common.serialization.ByteBufferDeserializer");
        } catch(ClassNotFoundException e) {
            throw new ConfigurationException(e);
        }
        try {
            valueDeserializer = (Class<? extends Deserializer<V>>) Class
                    .forName("org.apache.kafka.common.serialization.ByteBufferDeserializer");
        } catch(ClassNotFoundException e) {
            throw new ConfigurationException(e);
        }
        // Runs last so values from the configuration override the defaults set above.
        autoConfigureBuilder();
    }

    public KafkaSourceConfigBuilder<V> configure(String path)
    {
        // Unlike the automatic load, an absent section here is an error rather than being skipped.
        if(!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder()
    {
        // Skips quietly when there is no configuration at all or no "source.kafka" section.
        if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public KafkaSourceConfig<V> build()
    {
        // Only null is rejected, so an empty server list or topic set still builds.
        if(bootstrapServers == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'bootstrapServers' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withBootstrapServers(VALUE);");
        }
        if(topicNames == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'topicNames' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withTopicNames(VALUE);");
        }
        if(groupId == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'groupId' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withGroupId(VALUE);");
        }
        if(startingOffset == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'startingOffset' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withStartingOffset(VALUE);");
        }
        if(keyDeserializer == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'keyDeserializer' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withKeyDeserializer(VALUE);");
        }
        if(valueDeserializer == null) {
            throw new IllegalStateException("The configuration " + KafkaSourceConfig.class.getName() //
                    + "<V> requires field 'valueDeserializer' to be set.\n" //
                    + "Please set the correct value using\n" //
                    + "\t" + KafkaSourceConfigBuilder.class.getName() + "<V>.builder()\n" //
                    + "\t\t" + ".withValueDeserializer(VALUE);");
        }
        // The SSL builder is built on each call to build, so later changes to it affect later
        // builds.
        return new KafkaSourceConfig<V>(bootstrapServers, topicNames, groupId, startingOffset, pollTimeout,
                maxCommitTimeout, maxCommitRetries, properties, keyDeserializer, valueDeserializer, exceptionHandler,
                ssl == null ? Optional.empty() : Optional.of(ssl.build()), schemaRegistryUrl);
    }

    public KafkaSourceConfigBuilder<V> withBootstrapServers(String... elements)
    {
        // Arrays.asList gives a fixed-size list backed by the given array; configureBuilder later
        // replaces the whole list rather than adding to it.
        bootstrapServers = Arrays.asList(elements);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withBootstrapServers(List<String> bootstrapServers)
    {
        this.bootstrapServers = bootstrapServers;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withTopicNames(String... elements)
    {
        // Set.of rejects duplicate or null names with an exception and yields an immutable set.
        topicNames = Set.of(elements);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withTopicNames(Set<String> topicNames)
    {
        this.topicNames = topicNames;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withGroupId(String groupId)
    {
        this.groupId = groupId;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withStartingOffset(KafkaStartingOffset startingOffset)
    {
        this.startingOffset = startingOffset;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withPollTimeout(long amount, TimeUnit unit)
    {
        // Converts through ChronoUnit; for example, 500 with MILLISECONDS gives a 0.5 second
        // Duration.
        pollTimeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public KafkaSourceConfigBuilder<V> withPollTimeoutString(String durationString)
    {
        // The text is parsed by DurationParser, the same parser that reads the "1s" and "10s"
        // defaults.
        pollTimeout = DurationParser.parse(durationString);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withPollTimeout(Duration pollTimeout)
    {
        this.pollTimeout = pollTimeout;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withMaxCommitTimeout(long amount, TimeUnit unit)
    {
        maxCommitTimeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public KafkaSourceConfigBuilder<V> withMaxCommitTimeoutString(String durationString)
    {
        maxCommitTimeout = DurationParser.parse(durationString);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withMaxCommitTimeout(Duration maxCommitTimeout)
    {
        this.maxCommitTimeout = maxCommitTimeout;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withMaxCommitRetries(int maxCommitRetries)
    {
        this.maxCommitRetries = maxCommitRetries;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withPropertiesEntries(Map<String, String> entries)
    {
        // Copies the entries, so later changes to the caller's map do not reach this builder.
        this.properties = new HashMap<>(entries);
        return this;
    }

    public KafkaSourceConfigBuilder<V> addPropertiesEntry(String key, String value)
    {
        // properties can be null only after withProperties(null), so this restores a map before
        // adding.
        if(this.properties == null) {
            this.properties = new HashMap<>();
        }
        // After withProperties, this puts into the caller's own map; an immutable map there makes
        // this throw.
        this.properties.put(key, value);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withProperties(Map<String, String> properties)
    {
        // Keeps the caller's map itself, unlike withPropertiesEntries, which copies it.
        this.properties = properties;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withKeyDeserializer(Class<? extends Deserializer<?>> keyDeserializer)
    {
        this.keyDeserializer = keyDeserializer;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withKeyDeserializer(String clazz)
    {
        try {
            // The class is loaded by name; an unknown name becomes a ConfigurationException.
            keyDeserializer = (Class<? extends Deserializer<?>>) Class.forName(clazz);
            return this;
        } catch(ClassNotFoundException e) {
            throw new ConfigurationException(e);
        }
    }

    public KafkaSourceConfigBuilder<V> withValueDeserializer(Class<? extends Deserializer<V>> valueDeserializer)
    {
        this.valueDeserializer = valueDeserializer;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withValueDeserializer(String clazz)
    {
        try {
            valueDeserializer = (Class<? extends Deserializer<V>>) Class.forName(clazz);
            return this;
        } catch(ClassNotFoundException e) {
            throw new ConfigurationException(e);
        }
    }

    public KafkaSourceConfigBuilder<V> withExceptionHandler(KafkaSourceExceptionHandler exceptionHandler)
    {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public KafkaSourceConfigBuilder<V> withSslBuilder(Consumer<SslConfigBuilder> configurer)
    {
        // Created once, so repeated calls and the "ssl" configuration section all add to the same
        // SSL builder.
        if(ssl == null) {
            ssl = SslConfigBuilder.builder();
        }
        configurer.accept(ssl);
        return this;
    }

    public KafkaSourceConfigBuilder<V> withSchemaRegistryUrl(String schemaRegistryUrl)
    {
        this.schemaRegistryUrl = schemaRegistryUrl;
        return this;
    }

    // Matches enum names ignoring case, so "latest" gives LATEST; any other text throws with the
    // full key path in the message.
    private <T extends Enum> T fromString(T[] enums, String path, String value)
    {
        for(T e: enums) {
            if(e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path)
    {
        // Each key is looked up under the given section; a missing key leaves the current value,
        // whether a default or set earlier.
        Configuration.ConfigurationPart part = configuration.findByPath(path, "bootstrapServers");
        if(part.hasValue()) {
            // A single string is split on commas and trimmed, so "a:9092, b:9092" gives ["a:9092",
            // "b:9092"]; any other value is read as a list of strings.
            if(part.getValue() instanceof String) {
                bootstrapServers = new ArrayList<>(Arrays.stream(part.asString().split(",")).map(String::trim).toList());
            } else {
                bootstrapServers = new ArrayList<>(part.asList(String.class));
            }
        }
        part = configuration.findByPath(path, "topicNames");
        if(part.hasValue()) {
            if(part.getValue() instanceof String) {
                // Copying into a HashSet collapses duplicate topic names instead of failing as
                // Set.of would.
                topicNames = new HashSet<>(Arrays.stream(part.asString().split(",")).map(String::trim).toList());
            } else {
                topicNames = new HashSet<>(part.asList(String.class));
            }
        }
        part = configuration.findByPath(path, "groupId");
        if(part.hasValue()) {
            groupId = part.asString();
        }
        part = configuration.findByPath(path, "startingOffset");
        if(part.hasValue()) {
            // The dotted path is used only to name the key in the error message.
            startingOffset = fromString(KafkaStartingOffset.values(), path + ".startingOffset", part.asString());
        }
        part = configuration.findByPath(path, "pollTimeout");
        if(part.hasValue()) {
            pollTimeout = DurationParser.parse(part.getValue());
        }
        part = configuration.findByPath(path, "maxCommitTimeout");
        if(part.hasValue()) {
            maxCommitTimeout = DurationParser.parse(part.getValue());
        }
        part = configuration.findByPath(path, "maxCommitRetries");
        if(part.hasValue()) {
            // Replaces the retry count; no range check is made here or in build.
            maxCommitRetries = part.asInt();
        }
        part = configuration.findByPath(path, "properties");
        if(part.hasValue()) {
            // Replaces the whole map, dropping any entries added earlier through
            // addPropertiesEntry.
            properties = new HashMap<>(part.asMap(String.class, String.class));
        }
        part = configuration.findByPath(path, "keyDeserializer");
        if(part.hasValue()) {
            try {
                keyDeserializer = (Class<? extends Deserializer<?>>) Class.forName(part.asString());
            } catch(ClassNotFoundException e) {
                throw new ConfigurationException(e);
            }
        }
        part = configuration.findByPath(path, "valueDeserializer");
        if(part.hasValue()) {
            try {
                valueDeserializer = (Class<? extends Deserializer<V>>) Class.forName(part.asString());
            } catch(ClassNotFoundException e) {
                throw new ConfigurationException(e);
            }
        }
        part = configuration.findByPath(path, "ssl");
        if(part.hasValue()) {
            // An SSL builder that already exists is reused, so configuration values are layered
            // onto settings made earlier with withSslBuilder.
            if(ssl == null) {
                ssl = SslConfigBuilder.builder();
            }
            // The builder returned by configureBuilder replaces the stored one; it reads the
            // nested "ssl" section.
            ssl = ssl.configureBuilder(configuration, path + ".ssl");
        }
        part = configuration.findByPath(path, "schemaRegistryUrl");
        if(part.hasValue()) {
            schemaRegistryUrl = part.asString();
        }
    }

    // Same as the constructor, including the automatic read of the "source.kafka" section.
    public static <V> KafkaSourceConfigBuilder<V> builder()
    {
        return new KafkaSourceConfigBuilder<>();
    }
}
