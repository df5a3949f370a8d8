/*
 * Builds the JavaResourceConfig for the resource named java-engine, following the same pattern as
 * the processor builder. A lookup of the default path runs at construction, and an explicit
 * configure(path) fails on a missing path. build() takes no state from the builder and returns a
 * new record with no components.
 */
package org.galdevo.stream.plugin.java.api;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class JavaResourceConfigBuilder implements VoltStreamResourceConfigurator {

    public static final String CONFIG_PATH = "java-engine";

    public JavaResourceConfigBuilder() {
        autoConfigureBuilder();
    }

    public JavaResourceConfigBuilder configure(String path) {
        // Checks only that the path exists; an absent path raises IllegalArgumentException.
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
     * Applies the default java-engine path to a caller-supplied configuration rather than the
     * inherited one, and returns this for chaining.
     */
    public JavaResourceConfigBuilder configureBuilder(Configuration configuration) {
        configureBuilder(configuration, CONFIG_PATH);
        return this;
    }


    public JavaResourceConfig build() {
        return new JavaResourceConfig();
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }


    public void configureBuilder(Configuration configuration, String path) {
    }

    public static JavaResourceConfigBuilder builder() {
        return new JavaResourceConfigBuilder();
    }
}
