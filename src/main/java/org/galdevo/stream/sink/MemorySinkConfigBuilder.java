/*
 * Builds the component-less MemorySinkConfig with the shared configurator pattern. The constructor
 * reads "sink.memory" when getConfiguration() is non-null and has a value there. configure(path)
 * applies a caller-chosen path instead. Both routes end in configureBuilder, which reads nothing
 * because the record has no components.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class MemorySinkConfigBuilder<T> implements VoltStreamSinkConfigurator<T> {

    public static final String CONFIG_PATH = "sink.memory";

    public MemorySinkConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public MemorySinkConfigBuilder<T> configure(String path) {
        // An explicit path with no value throws, whereas the constructor skips an absent default
        // path without error.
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
    public MemorySinkConfig build() {
        return new MemorySinkConfig(
        );
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value+"'");
    }

    @Override
    public void configureBuilder(Configuration configuration, String configPath) {
    }

    public static <T> MemorySinkConfigBuilder<T> builder() {
        return new MemorySinkConfigBuilder<>();
    }
}
