/*
 * Builds a JavaProcessorConfig from fluent setters and from a hierarchical configuration tree,
 * acting as the configurator for a function from T to Object. The constructor first tries the
 * default path processor.java. Later configure(path) or with* calls overwrite fields, so the last
 * write wins. build() copies the current source and sourceUri into a new record.
 */
package org.galdevo.stream.plugin.java.api;

import java.net.URI;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class JavaProcessorConfigBuilder<T> implements VoltStreamFunctionConfigurator<T, Object> {

    /**
     * Default path read at construction; configureBuilder looks up its source and sourceUri
     * children under it.
     */
    public static final String CONFIG_PATH = "processor.java";

    private String source;
    private URI sourceUri;

    public JavaProcessorConfigBuilder() {
        // Runs in the constructor, so if configuration is present the builder already holds values
        // from processor.java before any setter is called.
        autoConfigureBuilder();
    }

    public JavaProcessorConfigBuilder<T> configure(String path) {
        // A missing path fails fast here with IllegalArgumentException, while the constructor's
        // lookup silently skips it.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }

        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The null check lets a builder be created when no configuration is available; all fields
        // then stay null until set.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public JavaProcessorConfig build() {
        return new JavaProcessorConfig(source, sourceUri);
    }

    public JavaProcessorConfigBuilder<T> withSource(String source) {
        this.source = source;
        return this;
    }

    public JavaProcessorConfigBuilder<T> withSourceUri(URI sourceUri) {
        this.sourceUri = sourceUri;
        return this;
    }

    public JavaProcessorConfigBuilder<T> withSourceUri(String path) {
        // URI.create throws IllegalArgumentException on a malformed string, for example one
        // containing a space, so bad input fails at this call rather than at build().
        this.sourceUri = URI.create(path);
        return this;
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
        Configuration.ConfigurationPart part;
        // Each key is copied only when present, so an absent key leaves any earlier value in
        // place. sourceUri goes through URI.create and can throw for malformed text.
        part = configuration.findByPath(path, "source");
        if (part.hasValue()) {
            this.source = part.asString();
        }
        part = configuration.findByPath(path, "sourceUri");
        if (part.hasValue()) {
            this.sourceUri = URI.create(part.asString());
        }
    }

    public static <T> JavaProcessorConfigBuilder<T> builder() {
        return new JavaProcessorConfigBuilder<>();
    }
}
