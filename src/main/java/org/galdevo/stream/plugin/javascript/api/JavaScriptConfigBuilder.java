/*
 * Collects script text and a script URI, then turns them into a JavaScriptConfig. At construction
 * it preloads values from the configuration returned by the inherited getConfiguration(), under
 * "processor.javascript" when that path has a value. Later calls to configure(path) or the
 * with-methods overwrite fields one by one. Validation waits until build().
 */
package org.galdevo.stream.plugin.javascript.api;

import java.net.URI;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class JavaScriptConfigBuilder<T> implements VoltStreamFunctionConfigurator<T, Object> {
    /**
     * The path read automatically by the constructor.
     */
    public static final String CONFIG_PATH = "processor.javascript";
    
    private String script;
    private URI scriptUrl;
    
    public JavaScriptConfigBuilder() {
        // Runs before any with-method can be called, so explicit setters always override
        // auto-loaded values.
        this.autoConfigureBuilder();
    }
    
    /**
     * Throws when the path holds no value. Otherwise it overlays only the keys present there.
     */
    public JavaScriptConfigBuilder<T> configure(String path) {
        if(!this.getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        } else {
            this.configureBuilder(this.getConfiguration(), path);
            return this;
        }
    }

    private void autoConfigureBuilder() {
        // The null check lets the builder work without configuration, and a missing path is
        // silently skipped.
        if(this.getConfiguration() != null && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            this.configureBuilder(this.getConfiguration(), CONFIG_PATH);
        }
    }

    /**
     * The record constructor throws when neither field has been set.
     */
    public JavaScriptConfig build() {
        return new JavaScriptConfig(this.script, this.scriptUrl);
    }

    public JavaScriptConfigBuilder<T> withScript(String script) {
        this.script = script;
        return this;
    }

    public JavaScriptConfigBuilder<T> withScriptUrl(URI scriptUrl) {
        this.scriptUrl = scriptUrl;
        return this;
    }

    public JavaScriptConfigBuilder<T> withScriptUrl(String scriptUrl) {
        // URI.create throws IllegalArgumentException on malformed input such as "a b".
        this.scriptUrl = URI.create(scriptUrl);
        return this;
    }

    /**
     * Returns the first constant whose name matches the value, ignoring case, so "yaml" matches
     * YAML. Otherwise it throws, naming the path and value.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for(var e : enums) {
            if(e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path) {
        // A key that is absent leaves the current field unchanged, so earlier values survive.
        var scriptPart = configuration.findByPath(path, "script");
        if(scriptPart.hasValue()) {
            this.script = scriptPart.asString();
        }
        
        var scriptUrlPart = configuration.findByPath(path, "scriptUrl");
        if(scriptUrlPart.hasValue()) {
            // A malformed string here fails during configuration, not at build().
            this.scriptUrl = URI.create(scriptUrlPart.asString());
        }
    }
    
    /**
     * Equivalent to the constructor, including auto-configuration.
     */
    public static <T> JavaScriptConfigBuilder<T> builder() {
        return new JavaScriptConfigBuilder<T>();
    }

}
