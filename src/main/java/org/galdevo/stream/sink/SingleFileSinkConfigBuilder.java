/*
 * Collects the single path setting for SingleFileSinkConfig from withPath or from a configuration
 * path, then builds the record. The constructor applies "sink.singlefile" when getConfiguration()
 * is non-null and has a value there. configure(path) reads a caller-chosen path and throws if it
 * has none. The builder has no type parameter because SingleFileSink consumes only String items.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class SingleFileSinkConfigBuilder implements VoltStreamSinkConfigurator<String> {

    public static final String CONFIG_PATH = "sink.singlefile";

    private String path;

    public SingleFileSinkConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public SingleFileSinkConfigBuilder configure(String path) {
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
    public SingleFileSinkConfig build() {
        // Null is the only rejected value; an empty or directory path passes here and fails only
        // when SingleFileSink opens it.
        if (path == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.sink.SingleFileSinkConfig requires field 'path' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.sink.SingleFileSinkConfigBuilder.builder()\n\t\t.withPath(VALUE);\n\tor in yaml:\n\t\tsinglefile:\n\t\t\tpath: VALUE");
        }
        return new SingleFileSinkConfig(
                path
        );
    }

    public SingleFileSinkConfigBuilder withPath(String path) {
        this.path = path;
        return this;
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
        // Leaves an earlier withPath value in place when the configuration has no "path" key under
        // configPath.
        Configuration.ConfigurationPart pathPart = configuration.findByPath(configPath, "path");
        if (pathPart.hasValue()) {
            path = pathPart.asString();
        }
    }

    public static SingleFileSinkConfigBuilder builder() {
        return new SingleFileSinkConfigBuilder();
    }
}
