/*
 * Collects script and scriptUrl values, either from a Configuration tree or from fluent setters,
 * and turns them into a JavaScriptProcessorConfig. The constructor reads the default path
 * "processor.javascript" when a configuration is available, and configure(path) can then read
 * another path. Values read later overwrite earlier ones, but a key missing at a path leaves the
 * previous value in place. build() creates the record, whose constructor fails if both values are
 * still null.
 */
package org.galdevo.stream.plugin.javascript.api;

import java.net.URI;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;

/**
 * Builds a {@link JavaScriptProcessorConfig}
 *
 */
public final class JavaScriptProcessorConfigBuilder<T>
        implements VoltStreamFunctionConfigurator<T, Object> {

    /**
     * Default path read by the constructor; the keys "script" and "scriptUrl" are looked up
     * beneath it.
     */
    public static final String CONFIG_PATH = "processor.javascript";

    private String script;
    private URI scriptUrl;

    public JavaScriptProcessorConfigBuilder() {
        // Runs during construction, so a builder from builder() or new already holds any values
        // found under processor.javascript. Later configure or with... calls override them.
        autoConfigureBuilder();
    }

    public JavaScriptProcessorConfigBuilder<T> configure(String path) {
        // Unlike autoConfigureBuilder, this line assumes getConfiguration() is not null.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The null check lets a builder be created with no configuration at all. In that case both
        // fields stay null until they are set by hand.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public JavaScriptProcessorConfig build() {
        // Throws IllegalArgumentException from the record constructor if neither script nor
        // scriptUrl has been set by this point.
        return new JavaScriptProcessorConfig(script, scriptUrl);
    }

    public JavaScriptProcessorConfigBuilder<T> withScript(String script) {
        this.script = script;
        return this;
    }

    public JavaScriptProcessorConfigBuilder<T> withScriptUrl(URI scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }

    public JavaScriptProcessorConfigBuilder<T> withScriptUrl(String path) {
        // URI.create throws IllegalArgumentException on a malformed string, such as one containing
        // a space. A bad scriptUrl read by configureBuilder therefore fails here.
        this.scriptUrl = URI.create(path);
        return this;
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
        // Each key is applied only if present. Example: if the default path set scriptUrl and
        // configure(path) finds only script, both end up set.
        Configuration.ConfigurationPart part = configuration.findByPath(path, "script");
        if (part.hasValue()) {
            withScript(part.asString());
        }
        part = configuration.findByPath(path, "scriptUrl");
        if (part.hasValue()) {
            withScriptUrl(part.asString());
        }
    }

    public static <T> JavaScriptProcessorConfigBuilder<T> builder() {
        return new JavaScriptProcessorConfigBuilder<>();
    }


}
