/*
 * Collects the settings for FileSinkConfig from fluent with* calls or from a configuration path,
 * then builds the record. Construction first applies any values found under "sink.file". Later
 * with* calls or configure(path) overwrite them, since each setter simply replaces its field.
 * build() requires dirPath and passes null delimiter or encoder through, leaving the record's
 * compact constructor to substitute defaults.
 */
package org.galdevo.stream.sink;

import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.TypeRef;

public final class FileSinkConfigBuilder<T> implements VoltStreamSinkConfigurator<T> {

    public static final String CONFIG_PATH = "sink.file";

    /**
     * Null means not set. Only dirPath must be non-null by the time build() runs.
     */
    private String dirPath;
    private String delimiter;
    private Function<T, byte[]> encoder;

    public FileSinkConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public FileSinkConfigBuilder<T> configure(String path) {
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
    public FileSinkConfig<T> build() {
        if (dirPath == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.sink.FileSinkConfig<T> requires field 'dirPath' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.sink.FileSinkConfigBuilder<T>.builder()\n\t\t.withDirPath(VALUE);\n\tor in yaml:\n\t\tfile:\n\t\t\tdirPath: VALUE");
        }
        // An unset delimiter or encoder stays null here. FileSinkConfig then uses the line
        // separator and a toString()-based encoder.
        return new FileSinkConfig<>(
                dirPath,
                delimiter,
                encoder
        );
    }

    public FileSinkConfigBuilder<T> withDirPath(String dirPath) {
        this.dirPath = dirPath;
        return this;
    }

    public FileSinkConfigBuilder<T> withDelimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public FileSinkConfigBuilder<T> withEncoder(Function<T, byte[]> encoder) {
        this.encoder = encoder;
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
        // Each key is read only when present. For example, a configuration that names only dirPath
        // keeps any delimiter or encoder already set on this builder.
        Configuration.ConfigurationPart dirPathPart = configuration.findByPath(configPath, "dirPath");
        if (dirPathPart.hasValue()) {
            dirPath = dirPathPart.asString();
        }
        Configuration.ConfigurationPart delimiterPart = configuration.findByPath(configPath, "delimiter");
        if (delimiterPart.hasValue()) {
            delimiter = delimiterPart.asString();
        }
        Configuration.ConfigurationPart encoderPart = configuration.findByPath(configPath, "encoder");
        if (encoderPart.hasValue()) {
            // The configured value is obtained as a function producing byte[] through a TypeRef,
            // and the method reference adapts its apply method to the Function<T, byte[]> field
            // type.
            encoder = encoderPart.asFunction(new TypeRef<byte[]>() {})::apply;
        }
    }

    public static <T> FileSinkConfigBuilder<T> builder() {
        return new FileSinkConfigBuilder<>();
    }
}
