package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * Fluent builder for {@link StdinSourceConfig} with automatic Configuration loading.
 *
 * <p>This builder automatically detects and loads configuration from a bound Configuration object.
 * Configuration is found at path: {@code source.stdin}.</p>
 */
public final class StdinSourceConfigBuilder implements VoltStreamSourceConfigurator<String> {

    public static final String CONFIG_PATH = "source.stdin";

    /**
     * Runs the automatic lookup at construction, so builder() and new give the same result.
     */
    public StdinSourceConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Configures the builder from the specified bound configuration path.
     *
     * @param boundPath The path where configuration will be loaded from
     */
    public StdinSourceConfigBuilder configure(String boundPath) {
        // An explicitly named path must exist, unlike the automatic lookup, which silently skips a
        // missing entry.
        if (!getConfiguration().findByPath(boundPath).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + boundPath);
        }
        configureBuilder(getConfiguration(), boundPath);
        return this;
    }

    /**
     * Reads configuration from the bound configuration object at {@link #CONFIG_PATH}
     * and applies it to this builder instance, if present.
     */
    private void autoConfigureBuilder() {
        // Configuration is optional here, so a builder with no bound configuration or no entry at
        // source.stdin still builds.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    /**
     * Builds the immutable StdinSourceConfig instance from this builder.
     *
     * @return StdinSourceConfig - the constructed configuration record
     */
    public StdinSourceConfig build() {
        // The record has no components, so every builder yields an equal, empty config.
        return new StdinSourceConfig(
        );
    }

    /**
     * Helper to parse string value to enum type
     */
    private <T extends Enum> T fromString(T[] enums, String configKey, String value) {
        // Matching ignores case, so "earliest" and "EARLIEST" give the same constant; no match
        // throws, naming the key and value.
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + configKey + "' is invalid: '" + value + "'");
    }

    /**
     * Applies the configuration at the given path; this source has no settings to read.
     *
     * @param configuration The config object to read values from
     * @param boundPath The path where configuration will be loaded from
     */
    public void configureBuilder(Configuration configuration, String boundPath) {
    }

    /**
     * Create a new config builder
     *
     */
    public static StdinSourceConfigBuilder builder() {
        return new StdinSourceConfigBuilder();
    }

}
