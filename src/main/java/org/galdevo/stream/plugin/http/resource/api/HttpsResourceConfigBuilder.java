package org.galdevo.stream.plugin.http.resource.api;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * A fluent builder interface & configuration capability for configuring HTTPS
 * based stream resources that implements the provided {@link VoltStreamResourceConfigurator}.
 * <br/>
 *
 */
@SuppressWarnings("unused")
public final class HttpsResourceConfigBuilder implements VoltStreamResourceConfigurator {
    /**
     * The root configuration path for ` https ` configuration.
     */
    public static final String CONFIG_PATH = "https";

    /**
     * Constructs an instance of this builder & auto configures its self from {@link Configuration}.
     */
    public HttpsResourceConfigBuilder() {
        // Auto configuration has no effect because configureBuilder ignores its input; it only
        // runs when a configuration is present and the "https" section exists.
        autoConfigureBuilder();
    }

    @Override
    public HttpsResourceConfigBuilder configure(final String path) {
        // An explicit path must exist even though nothing is read from it.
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

    /**
     * Configures this builder from the ` https ` path of the provided {@link Configuration}.
     * @param configuration The configuration from which to extract the resource configuration
     * @return this builder for fluent method chaining
     */
    @Override
    public HttpsResourceConfigBuilder configureBuilder(final Configuration configuration) {
        // Delegates with the fixed "https" root path.
        configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    /**
     * Builds the resource configuration.
     * @return The configuration for this resource
     */
    @Override
    public HttpsResourceConfig build() {
        // Always a new, field-less configuration; no builder state affects it.
        return new HttpsResourceConfig();
    }

    /**
     * Case-insensitive enum lookup that throws an IllegalArgumentException naming the path. It is
     * used by no field of this builder.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Intentionally empty: this resource has no settings to read.
     */
    @Override
    public void configureBuilder(Configuration configuration, final String path) {}

    /**
     * Constructs an instance of this builder to build a HTTPS resource configuration.
     *
     * @return the HTTPS resource configuration builder
     */
    public static HttpsResourceConfigBuilder builder() {
        return new HttpsResourceConfigBuilder();
    }
}
