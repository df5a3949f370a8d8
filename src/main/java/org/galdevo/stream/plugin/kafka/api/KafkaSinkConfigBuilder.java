package org.galdevo.stream.plugin.kafka.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.Serializer;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.ConfigurationException;
import org.galdevo.stream.security.api.SslConfigBuilder;
import org.galdevo.stream.utils.TypeRef;

/**
 * Configure Apache Kafka as the stream sink.
 *
 * @param <T> The input object
 */
public final class KafkaSinkConfigBuilder<T>
implements VoltStreamSinkConfigurator<T> {
  /**
   * This is the default configuration path the constructor checks. If a value exists under it, the
   * builder fills itself from that value before any with... call runs, so setters called
   * afterwards override the file values.
   */
  public static final String CONFIG_PATH = "sink.kafka";
  private List<String> bootstrapServers = new ArrayList<>();
  private String topicName;
  private Map<String, String> properties = new HashMap<>();
  private SslConfigBuilder ssl;
  private Class<? extends Serializer<?>> keySerializer;
  private Class<? extends Serializer<?>> valueSerializer;
  private ExceptionHandler exceptionHandler;
  private Function<T, Object> keyExtractor;
  private Function<T, Object> valueExtractor;
  private Function<T, Iterable<Header>> headerExtractor;
  private String schemaRegistryUrl;
  /**
   * <p>Constructor for KafkaSinkConfigBuilder.</p>
   */
  public KafkaSinkConfigBuilder() {
      // The key serializer defaults to StringSerializer, which matches the documented default. It
      // is loaded by name at construction, so a missing Kafka client library shows up as a
      // ConfigurationException here and not later in build().
      try {
          this.keySerializer = (Class<? extends Serializer<?>>) Class.forName("org.apache.kafka.common.serialization.StringSerializer");
      } catch (ClassNotFoundException e) {
          throw new ConfigurationException(e);
      }
      // This runs last, so values found under CONFIG_PATH overwrite the StringSerializer default
      // set just above.
      autoConfigureBuilder();
  }
  @Override
  public KafkaSinkConfigBuilder<T> configure(String path) {
    // Fails fast when the path is absent, unlike autoConfigureBuilder, which silently skips a
    // missing section. An explicit path is treated as required.
    if(! this.getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    this.configureBuilder(this.getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    // The null check lets the builder be created when no configuration is available at all. In
    // that case the builder starts with only the key serializer default.
    if(null != this.getConfiguration() && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      this.configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public KafkaSinkConfig<T> build() {
    // Only null is rejected here. The field starts as an empty list, so a builder that never sets
    // servers passes this check and builds with an empty list. The check fires only if null is
    // passed through withBootstrapServers(List).
    if(null == bootstrapServers) {
      throw new IllegalStateException("""
        The configuration org.galdevo.stream.plugin.kafka.api.KafkaSinkConfig<T> \
        requires field 'bootstrapServers' to be set.
        Please set the correct value using
        	org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder<T>.builder()
        		.withBootstrapServers(VALUE);""");
    }
    if(null == topicName) {
      throw new IllegalStateException("""
        The configuration org.galdevo.stream.plugin.kafka.api.KafkaSinkConfig<T> \
        requires field 'topicName' to be set.
        Please set the correct value using
        	org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder<T>.builder()
        		.withTopicName(VALUE);""");
    }
    // This can fail only if a caller explicitly clears the default with withKeySerializer((Class)
    // null). The constructor always sets StringSerializer.
    if(null == keySerializer) {
      throw new IllegalStateException("""
        The configuration org.galdevo.stream.plugin.kafka.api.KafkaSinkConfig<T> \
        requires field 'keySerializer' to be set.
        Please set the correct value using
        	org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder<T>.builder()
        		.withKeySerializer(VALUE);""");
    }
    // No default is ever assigned to valueSerializer, so every configuration must name one, either
    // in code or under "valueSerializer".
    if(null == valueSerializer) {
      throw new IllegalStateException("""
        The configuration org.galdevo.stream.plugin.kafka.api.KafkaSinkConfig<T> \
        requires field 'valueSerializer' to be set.
        Please set the correct value using
        	org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder<T>.builder()
        		.withValueSerializer(VALUE);""");
    }
      // Collections are passed into the record by reference. Mutating the builder's properties map
      // after build() therefore shows up in the built config. The SSL builder is built here, once
      // per build() call.
      return new KafkaSinkConfig<T>(
      bootstrapServers,
      topicName,
      properties,
      null == ssl ? Optional.empty() : Optional.of(ssl.build()),
      keySerializer,
      valueSerializer,
      exceptionHandler,
      keyExtractor,
      valueExtractor,
      headerExtractor,
      schemaRegistryUrl
    );
  }

  /**
   * <p>Setter for the field <code>bootstrapServers</code>.</p>
   *
   * @param elements a {@link java.lang.String} object
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withBootstrapServers(String...elements) {
    // Arrays.asList gives a fixed-size list backed by the varargs array. Adding to or removing
    // from this list later throws UnsupportedOperationException.
    this.bootstrapServers = Arrays.asList(elements);
    return this;
  }
  /**
   * <p>Setter for the field <code>bootstrapServers</code>.</p>
   *
   * @param bootstrapServers a {@link java.util.List} object
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withBootstrapServers(final List<String> bootstrapServers) {
    // Stores the caller's list as is, with no copy. Later changes to that list affect this builder
    // and any config built from it.
    this.bootstrapServers = bootstrapServers;
    return this;
  }
  /**
   * <p>Setter for the field <code>topicName</code>.</p>
   *
   * @param topicName a {@link java.lang.String} object
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withTopicName(final String topicName) {
    this.topicName = topicName;
    return this;
  }

  /**
   * <p>Setter for the field <code>properties</code>.</p>
   *
   * @param entries map of properties entries
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withPropertiesEntries(final Map<String, String> entries) {
    // Copies the map, which replaces any entries set earlier, including those from configuration.
    // A null map throws a NullPointerException here.
    this.properties = new HashMap<>(entries);
    return this;
  }

  /**
   * Add a single entry to the properties Map
   * @param key the entry key
   * @param value the entry value
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> addPropertiesEntry(final String key, final String value) {
    // The guard is needed because withProperties can set the map to null.
    if(null == this.properties) {
      this.properties = new HashMap<>();
    }
    this.properties.put(key, value);
    return this;
  }
  /**
   * <p>Setter for <code>properties</code> map field.</p>
   *
   * @param properties a {@link java.util.Map} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withProperties(final Map<String, String> properties) {
    // Unlike withPropertiesEntries, this keeps the caller's map instance, and it accepts null. If
    // the map is immutable, a later addPropertiesEntry call will throw.
    this.properties = properties;
    return this;
  }
  /**
   * <p>Setter for the field <code>ssl</code>.</p>
   *
   * @param configurer a {@link java.util.function.Consumer} object
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withSslBuilder(final Consumer<SslConfigBuilder> configurer) {
    // Repeated calls reuse the same SSL builder, so each call adds to earlier settings instead of
    // resetting them.
    if(null == this.ssl) {
      this.ssl = SslConfigBuilder.builder();
    }
    configurer.accept(this.ssl);
    return this;
  }
  /**
   * <p>Setter for the field <code>keySerializer</code>.</p>
   *
   * @param keySerializer a {@link java.lang.Class} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withKeySerializer(final Class<? extends Serializer<?>> keySerializer) {
      this.keySerializer = keySerializer;
      return this;
  }

  /**
   * <p>Setter for the field <code>keySerializer</code>.</p>
   *
   * @param keySerializer a {@link java.lang.String} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withKeySerializer(final String keySerializer) {
      try {
        this.keySerializer = (Class<? extends Serializer<?>>) Class.forName(keySerializer);
       return this;
      } catch (ClassNotFoundException e) {
        throw new ConfigurationException(e);
      }
    }

  /**
   * <p>Setter for the field <code>valueSerializer</code>.</p>
   *
   * @param valueSerializer a {@link java.lang.Class} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withValueSerializer(final Class<? extends Serializer<?>> valueSerializer) {
      this.valueSerializer = valueSerializer;
      return this;
  }

  /**
   * <p>Setter for the field <code>valueSerializer</code>.</p>
   *
   * @param valueSerializer a {@link java.lang.String} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withValueSerializer(final String valueSerializer) {
      try {
        this.valueSerializer = (Class<? extends Serializer<?>>) Class.forName(valueSerializer);
       return this;
    } catch (ClassNotFoundException e) {
      throw new ConfigurationException(e);
    }
  }

  /**
   * <p>Setter for the field <code>exceptionHandler</code>.</p>
   *
   * @param exceptionHandler a {@link org.galdevo.stream.api.pipeline.ExceptionHandler} object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withExceptionHandler(final ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
    return this;
  }

  /**
   * Use a function that extracts the message key from the given output object.
   * The extracted key is used by Kafka for partitioning and message ordering within a topic.
   *
   * @param keyExtractor a function that extract the key object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withKeyExtractor(final Function<T, Object> keyExtractor) {
    this.keyExtractor = keyExtractor;
    return this;
  }

  /**
   * A function that extracts the message value (payload) from the output object.
   * This is the core content of the Kafka message.
   * @param valueExtractor a function that extract the value object
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withValueExtractor(final Function<T, Object> valueExtractor) {
    this.valueExtractor = valueExtractor;
    return this;
  }

  /**
   * A function that extracts Kafka headers from the output object.
   * Headers can carry metadata or additional context alongside the message and are represented
   * as key-value pairs (Header objects).
   * @param headerExtractor a function that extract the header
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withHeaderExtractor(final Function<T, Iterable<Header>> headerExtractor) {
    this.headerExtractor = headerExtractor;
    return this;
  }

  /**
   * Set the schema registry URL
   * @param schemaRegistryUrl The schema registry URL
   * @return a {@link KafkaSinkConfigBuilder} object
   */
  public KafkaSinkConfigBuilder<T> withSchemaRegistryUrl(final String schemaRegistryUrl) {
    this.schemaRegistryUrl = schemaRegistryUrl;
    return this;
  }

  /**
   * Matches enum constants by name, ignoring case. The path is used only in the error message.
   */
  private <T extends Enum<T>> T fromString(T[] enums, String path, String value) {
    for(T e : enums) {
      if(e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException(
        "The value for '" + path + "' is invalid: '" + value + "'");
  }
  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  public void configureBuilder(final Configuration configuration, final String path) {
    // A plain string is split on commas and each part is trimmed, so "a:9092, b:9092" becomes
    // ["a:9092", "b:9092"]. Any other value is read as a list. Both results are copied into a
    // mutable ArrayList.
    var part = configuration.findByPath(path, "bootstrapServers");
    if(part.hasValue()) {
      if(part.getValue() instanceof String) {
        this.bootstrapServers = new ArrayList<>(Arrays.stream(part.asString().split(",")).map(String::trim).toList());
      } else {
        this.bootstrapServers = new ArrayList<>(part.asList(String.class));
      }
    }
    part = configuration.findByPath(path, "topicName");
    if(part.hasValue()) {
      this.topicName = part.asString();
    }

    part = configuration.findByPath(path, "properties");
    if(part.hasValue()) {
      // Replaces the whole properties map instead of merging into it, so entries added earlier in
      // code are lost.
      this.properties = new HashMap<>(part.asMap(String.class, String.class));
    }
    part = configuration.findByPath(path, "ssl");
    if(part.hasValue()) {
      // An SSL builder that already exists, for example one created by withSslBuilder, is kept and
      // configured further. The result of configureBuilder is stored because it may return a
      // different instance.
      if(null == this.ssl) {
        this.ssl = SslConfigBuilder.builder();
      }
      this.ssl = this.ssl.configureBuilder(configuration, path + ".ssl");
    }
    part = configuration.findByPath(path, "keySerializer");
    if(part.hasValue()) {
      try {
        // The unchecked cast is not verified at runtime. A class that exists but is not a
        // Serializer is accepted here and fails only when Kafka instantiates it.
        this.keySerializer = (Class<? extends Serializer<?>>) Class.forName(part.asString());
      } catch (ClassNotFoundException e) {
        throw new ConfigurationException(e);
      }
    }
    part = configuration.findByPath(path, "valueSerializer");
    if(part.hasValue()) {
      try {
        this.valueSerializer = (Class<? extends Serializer<?>>) Class.forName(part.asString());
      } catch (ClassNotFoundException e) {
        throw new ConfigurationException(e);
      }
    }
    part = configuration.findByPath(path, "keyExtractor");
    if(part.hasValue()) {
      // The extractor's type comes from TypeRef inference at this assignment, not from a check on
      // the configured value.
      this.keyExtractor = part.asFunction(TypeRef.typeOf());
    }
    part = configuration.findByPath(path, "valueExtractor");
    if(part.hasValue()) {
      this.valueExtractor = part.asFunction(TypeRef.typeOf());
    }
    part = configuration.findByPath(path, "headerExtractor");
    if(part.hasValue()) {
      this.headerExtractor = part.asFunction(TypeRef.typeOf());
    }
    part = configuration.findByPath(path, "schemaRegistryUrl");
    if(part.hasValue()) {
      this.schemaRegistryUrl = part.asString();
    }
  }
  /**
   * Create a new builder for this configuration
   *
   * @return a {@link org.galdevo.stream.plugin.kafka.api.KafkaSinkConfigBuilder} object
   */
  public static <T> KafkaSinkConfigBuilder<T> builder() {
    return new KafkaSinkConfigBuilder<>();
  }
}
