/*
 * Accumulates the three PythonConfig settings and produces the record from them. Construction
 * first loads values from the shared configuration under processor.python when that node exists;
 * later with-methods or configure(path) calls overwrite fields, and the last write wins.
 * configureBuilder reads only keys that are present, so absent keys keep earlier values such as
 * the 1s default timeout. build hands the fields unchanged to the record, whose constructor throws
 * if neither script source was set.
 */
package org.galdevo.stream.plugin.python.api;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Builder for PythonConfig.
 */
public final class PythonConfigBuilder implements VoltStreamFunctionConfigurator<Object, Object> {

    public static final String CONFIG_PATH = "processor.python";

    private String script;
    private URI scriptUrl;
    /**
     * Default that applies when neither the configuration nor a setter supplies a timeout.
     */
    private Duration timeout = DurationParser.parse("1s");

    public PythonConfigBuilder() {
        autoConfigureBuilder();
    }

    @Override
    public PythonConfigBuilder configure(String path) {
        // Unlike the constructor's auto-load, a missing node here is an error rather than a silent
        // skip.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The null check lets the builder be created when no configuration is available, in which
        // case all fields stay at their defaults.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public PythonConfig build() {
        return new PythonConfig(script, scriptUrl, timeout);
    }

    public PythonConfigBuilder withScript(String script) {
        this.script = script;
        return this;
    }

    public PythonConfigBuilder withScriptUrl(URI scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }

    public PythonConfigBuilder withScriptUrl(String path) {
        this.scriptUrl = URI.create(path);
        return this;
    }

    /**
     * The TimeUnit is mapped to its ChronoUnit, so withTimeout(500, MILLISECONDS) stores a
     * Duration of 500 milliseconds.
     */
    public PythonConfigBuilder withTimeout(long amount, TimeUnit unit) {
        this.timeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public PythonConfigBuilder withTimeoutString(String durationString) {
        this.timeout = DurationParser.parse(durationString);
        return this;
    }

    public PythonConfigBuilder withTimeout(Duration timeout) {
        this.timeout = timeout;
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

    @Override
    public void configureBuilder(Configuration configuration, String path) {

        var scriptPart = configuration.findByPath(path, "script");
        if (scriptPart.hasValue()) {
            script = scriptPart.asString();
        }

        var scriptUrlPart = configuration.findByPath(path, "scriptUrl");
        if (scriptUrlPart.hasValue()) {
            // URI.create throws IllegalArgumentException on a malformed string, so a bad scriptUrl
            // fails here rather than at build.
            scriptUrl = URI.create(scriptUrlPart.asString());
        }

        var timeoutPart = configuration.findByPath(path, "timeout");
        if (timeoutPart.hasValue()) {
            // Passes the raw value from getValue to DurationParser, unlike the asString reads
            // above.
            timeout = DurationParser.parse(timeoutPart.getValue());
        }
    }

    public static PythonConfigBuilder builder() {
        return new PythonConfigBuilder();
    }
}
