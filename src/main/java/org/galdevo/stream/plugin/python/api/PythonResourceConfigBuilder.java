/*
 * Builds a PythonResourceConfig, which is a record with no components. The constructor looks for
 * configuration under "python-engine" and applies it if present. configureBuilder(Configuration)
 * routes to the same fixed path, while configure(path) uses a caller-chosen path. All of these
 * routes end in the two-argument configureBuilder, which reads no keys. build() therefore yields
 * an empty record whatever configuration exists.
 */
package org.galdevo.stream.plugin.python.api;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * Builder for PythonResourceConfig.
 */

public final class PythonResourceConfigBuilder implements VoltStreamResourceConfigurator {

    /**
     * Default path used both by the constructor's auto-configuration and by
     * configureBuilder(Configuration).
     */
    public static final String CONFIG_PATH = "python-engine";

    public PythonResourceConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public PythonResourceConfigBuilder configure(String path) {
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
    public PythonResourceConfigBuilder configureBuilder(Configuration configuration) {
        configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    /**
     * Always constructs the component-less record, so repeated calls give equal results.
     */
    public PythonResourceConfig build() {
        return new PythonResourceConfig(
        );
    }



    @SuppressWarnings({
        "unchecked"
    })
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

    public static PythonResourceConfigBuilder builder() {
        return new PythonResourceConfigBuilder();
    }

}
