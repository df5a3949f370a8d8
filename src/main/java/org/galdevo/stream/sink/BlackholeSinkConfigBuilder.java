/*
 * Builds the component-less BlackholeSinkConfig using the same configurator pattern as the other
 * sink builders. The constructor reads the "sink.blackhole" path from getConfiguration() when that
 * configuration exists and has a value there. configure(path) does the same for a caller-chosen
 * path. Both routes end in configureBuilder, which reads nothing because the record has no
 * components.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class BlackholeSinkConfigBuilder<T> implements VoltStreamSinkConfigurator<T> {

    public static final String CONFIG_PATH = "sink.blackhole";

    public BlackholeSinkConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public BlackholeSinkConfigBuilder<T> configure(String path) {
        // A caller-chosen path with no value is an error, unlike the default path, which the
        // constructor skips silently.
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
    public BlackholeSinkConfig build() {
        return new BlackholeSinkConfig(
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

    public static <T> BlackholeSinkConfigBuilder<T> builder() {
        return new BlackholeSinkConfigBuilder<>();
    }
}
