/*
 * Gathers the three PythonProcessorConfig fields from fluent setters and from a hierarchical
 * Configuration, then hands them to the record constructor in build(). The constructor first
 * applies any entries found under "processor.python". After that, every setter and every
 * configure(path) call simply overwrites the fields. The last write wins, so setters called after
 * construction override auto-loaded values. No validation happens until build(), which delegates
 * it to the record.
 */
package org.galdevo.stream.plugin.python.api;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Builder for PythonProcessorConfig.
 *
 * @param <T> the input type
 */

public final class PythonProcessorConfigBuilder<T>  implements VoltStreamFunctionConfigurator<T, Object> {

    /**
     * Default configuration path, checked once when the builder is constructed.
     */
    public static final String CONFIG_PATH = "processor.python";

    private String script;
    private URI scriptUrl;
    /**
     * Starts at one second and stays there unless a timeout setter or a "timeout" configuration
     * entry replaces it.
     */
    private Duration timeout = DurationParser.parse("1s");

    public PythonProcessorConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Fails fast when nothing exists at the given path. Otherwise it copies only the keys present
     * under that path, and fields without a matching key keep their current values.
     */
    public PythonProcessorConfigBuilder<T> configure(String path) {
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    /**
     * The null check lets a builder with no configuration available keep its defaults instead of
     * failing in the constructor.
     */
    private void autoConfigureBuilder() {
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    /**
     * Throws IllegalArgumentException from the record constructor when neither a script nor a
     * script URL was set.
     */
    public PythonProcessorConfig build() {
        return new PythonProcessorConfig(
            script, scriptUrl, timeout
        );
    }

    public PythonProcessorConfigBuilder<T> withScript(String script) {
        this.script = script;
        return this;
    }

    public PythonProcessorConfigBuilder<T> withScriptUrl(URI scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }

    /**
     * URI.create throws IllegalArgumentException if the string is not valid URI syntax.
     */
    public PythonProcessorConfigBuilder<T> withScriptUrl(String path) {
        this.scriptUrl = URI.create(path);
        return this;
    }

    /**
     * Converts through TimeUnit.toChronoUnit; for example (500, MILLISECONDS) yields a Duration of
     * 0.5 seconds.
     */
    public PythonProcessorConfigBuilder<T> withTimeout(long amount, TimeUnit unit) {
        this.timeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public PythonProcessorConfigBuilder<T> withTimeoutString(String durationString) {
        this.timeout = DurationParser.parse(durationString);
        return this;
    }

    /**
     * Stored as given; a null here is accepted by both the builder and the record.
     */
    public PythonProcessorConfigBuilder<T> withTimeout(Duration timeout) {
        this.timeout = timeout;
        return this;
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

    /**
     * Looks up each of the three keys under the path independently. For example, a path holding
     * only timeout "2s" replaces the timeout with two seconds and leaves script and scriptUrl
     * untouched. The scriptUrl value goes through URI.create, and the timeout value goes through
     * DurationParser.
     */
    public void configureBuilder(Configuration configuration, String path) {
        var scriptPart = configuration.findByPath(path, "script");
        if (scriptPart.hasValue()) {
            this.script = scriptPart.asString();
        }
        var scriptUrlPart = configuration.findByPath(path, "scriptUrl");
        if (scriptUrlPart.hasValue()) {
            this.scriptUrl = URI.create(scriptUrlPart.asString());
        }
        var timeoutPart = configuration.findByPath(path, "timeout");
        if (timeoutPart.hasValue()) {
            this.timeout = DurationParser.parse(timeoutPart.getValue());
        }
    }

    public static <T> PythonProcessorConfigBuilder<T> builder() {
        return new PythonProcessorConfigBuilder<>();
    }

}
