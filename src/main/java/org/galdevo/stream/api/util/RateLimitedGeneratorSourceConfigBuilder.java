package org.galdevo.stream.api.util;

import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * Builder for generating streaming data at a controlled rate.
 *
 * <p>This builder configures synthetic or repeated event production where the number
 * of records emitted per batch is constrained by {@code eventsPerBatch} and the
 * emission pace is controlled by {@code tps} (target events per second).</p>
 *
 * <p>Use this builder when you want deterministic event volume and controlled load —
 * for example replaying logs, generating test events, or feeding workloads into
 * metrics and sinks during development.</p>
 */
public final class RateLimitedGeneratorSourceConfigBuilder<T> implements VoltStreamSourceConfigurator<T> {

    public static final String CONFIG_PATH = "source.generate";

    private Double tps;
    private Function<Integer, T> generator;
    /**
     * These defaults match the ones documented for the config record.
     */
    private int eventsPerBatch = RateLimitedGeneratorSource.DEFAULT_BATCH_SIZE;
    private int maxEventCount = 0;

    /**
     * Instantiate an {@code RateLimitedGeneratorSourceConfigBuilder}.
     * <p>
     * Any <b>user-defined</b> configuration properties will be read and applied from
     * source configuration. {@code tps} and {@code generator} are required; the other properties
     * fall back to their defaults.
     * <p>
     * All YAML-configurable properties below are declared with the "source.generate"-prefix.
     *
     * <ul>
     *   <li>tps: The rate limit in transactions per second</li>
     *   <li>generator: A function that will generate each data item</li>
     *   <li>eventsPerBatch: Number of events to generate per batch, default is '1000'</li>
     *   <li>maxEventCount: Maximum number of events to generate, default is '0' which means unlimited</li>
     * </ul>
     */
    public RateLimitedGeneratorSourceConfigBuilder() {
        // Configuration found under source.generate is applied at construction, so later with*
        // calls override it.
        autoConfigureBuilder();
    }

    /**
     * Configures the builder with custom configuration path.
     *
     * @param path source configuration path for this component
     * @return configuration for this builder
     */
    public RateLimitedGeneratorSourceConfigBuilder<T> configure(String path) {
        // Unlike auto-configuration, an explicit path must exist or this throws.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public RateLimitedGeneratorSourceConfig<T> build() {
        // Both required fields are checked only here, when the config is built, not when they are
        // set.
        if (tps == null) {
            throw new IllegalStateException("""
                        The configuration %s<T> requires field 'tps' to be set.
                        Please set the correct value using
                        \t%s<T>.builder()
                        \t\t.withTps(VALUE);
                        \tor in yaml:
                        \t\tgenerate:
                        \t\t\ttps: VALUE""".formatted(
                    RateLimitedGeneratorSourceConfig.class.getName(),
                    RateLimitedGeneratorSourceConfigBuilder.class.getName()));
        }

        if (generator == null) {
            throw new IllegalStateException("""
                        The configuration %s<T> requires field 'generator' to be set.
                        Please set the correct value using
                        \t%s<T>.builder()
                        \t\t.withGenerator(VALUE);
                        \tor in yaml:
                        \t\tgenerate:
                        \t\t\tgenerator: VALUE""".formatted(
                    RateLimitedGeneratorSourceConfig.class.getName(),
                    RateLimitedGeneratorSourceConfigBuilder.class.getName()));
        }

        // eventsPerBatch and maxEventCount are not validated here; the source handles values of
        // zero or below.
        return new RateLimitedGeneratorSourceConfig<>(tps, generator, eventsPerBatch, maxEventCount);
    }

    /**
     * @param tps the rate limit in transactions per second
     * @return configuration for this builder
     */
    public RateLimitedGeneratorSourceConfigBuilder<T> withTps(Double tps) {
        this.tps = tps;
        return this;
    }

    /**
     * @param generator a function that generates each data item from its index
     * @return configuration for this builder
     */
    public RateLimitedGeneratorSourceConfigBuilder<T> withGenerator(Function<Integer, T> generator) {
        this.generator = generator;
        return this;
    }

    /**
     * @param eventsPerBatch Number of events to generate per batch, default is '1000'
     * @return configuration for this builder
     */
    public RateLimitedGeneratorSourceConfigBuilder<T> withEventsPerBatch(int eventsPerBatch) {
        this.eventsPerBatch = eventsPerBatch;
        return this;
    }

    /**
     * @param maxEventCount Maximum number of events to generate, default is '0' which means unlimited
     * @return configuration for this builder
     */
    public RateLimitedGeneratorSourceConfigBuilder<T> withMaxEventCount(int maxEventCount) {
        this.maxEventCount = maxEventCount;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums,
                                          String key,
                                          String name) {
        for (T c : enums) {
            if (c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }

        throw new IllegalArgumentException("The value for '" + key + "' is invalid: '" + name + "'");
    }

    /**
     * Configures the builder with the supplied {@link Configuration}.
     *
     * @param configuration configuration to apply
     * @param path source configuration path for this component
     */

    public void configureBuilder(Configuration configuration, String path) {

        Configuration.ConfigurationPart part = configuration.findByPath(path, "tps");
        if (part.hasValue()) {
            // tps may be given as a string, int, long or double; a part of any other kind is
            // skipped without error. A non-numeric string throws NumberFormatException.
            if (part.isString()) {
                tps = Double.parseDouble(part.asString());
            } else if (part.isInt()) {
                tps = Double.valueOf(part.asInt());
            } else if (part.isLong()) {
                tps = Double.valueOf(part.asLong());
            } else if (part.getValue() instanceof Double value) {
                tps = value;
            }
        }
        part = configuration.findByPath(path, "generator");
        if (part.hasValue()) {
            Function<Object, Object> function = part.asFunction(Object.class);
            // This cast is unchecked, so a generator that returns the wrong type fails only later,
            // where the event is used.
            this.generator = v -> (T) function.apply(v);
        }
        part = configuration.findByPath(path, "eventsPerBatch");
        if (part.hasValue()) {
            eventsPerBatch = part.asInt();
        }
        part = configuration.findByPath(path, "maxEventCount");
        if (part.hasValue()) {
            maxEventCount = part.asInt();
        }
    }

    /**
     * Static factory.
     *
     * @return configuration for this builder
     */

    public static <T> RateLimitedGeneratorSourceConfigBuilder<T> builder() {
        return new RateLimitedGeneratorSourceConfigBuilder<>();
    }
}
