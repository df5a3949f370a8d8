/*
 * Builds the config for the "javascript-engine" resource. That record has no fields, so build()
 * returns an empty record whatever the configuration says. The constructor and configure(path)
 * follow the same path-checking pattern as the processor builder. However,
 * configureBuilder(configuration, path) reads nothing, so the only observable effect of
 * configuration is configure(path) throwing when its path has no value.
 */
package org.galdevo.stream.plugin.javascript.api;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * Builds a {@link JavaScriptResourceConfig}
 *
 */
public final class JavaScriptResourceConfigBuilder
        implements VoltStreamResourceConfigurator {

    /**
     * The constructor checks this path, but because configureBuilder reads nothing, a value found
     * here changes nothing.
     */
    public static final String CONFIG_PATH = "javascript-engine";

    public JavaScriptResourceConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public JavaScriptResourceConfigBuilder configure(String path) {
        // Throwing on a path with no value is the only effect of configure. getConfiguration()
        // must be non-null at this point.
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
     * Reads the given configuration at the default path instead of the one from
     * getConfiguration(), and returns this for chaining.
     */
    public JavaScriptResourceConfigBuilder configureBuilder(Configuration configuration) {
        configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    @Override
    public JavaScriptResourceConfig build() {
        // Each call returns a new record with no fields.
        return new JavaScriptResourceConfig();
    }

    private <T extends Enum<T>> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value))
                return e;
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    @Override
    public void configureBuilder(Configuration configuration, String path) {
    }

    public static JavaScriptResourceConfigBuilder builder() {
        return new JavaScriptResourceConfigBuilder();
    }


}
