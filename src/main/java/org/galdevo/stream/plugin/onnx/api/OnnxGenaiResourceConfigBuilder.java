/*
 * Collects the model URI, download-progress flag and cache settings for a GenAI ONNX resource,
 * then produces an immutable OnnxGenaiResourceConfig. Values come from fluent setters or from a
 * Configuration subtree, which is "onnx-genai" by default or any path passed to configure. The
 * constructor applies the configuration from getConfiguration() first, so setters called
 * afterwards override it. The cache subtree is handed to a nested FileCacheConfigBuilder. build()
 * fails unless modelUri has been set.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.download.api.FileCacheConfigBuilder;

public final class OnnxGenaiResourceConfigBuilder implements
        VoltStreamResourceConfigurator {
    /**
     * Default subtree read by the constructor and by configureBuilder(Configuration).
     */
    public static final String CONFIG_PATH = "onnx-genai";

    private URI modelUri;
    
    /**
     * Holds false unless a setter or a configuration key supplies a value.
     */
    private Boolean printDownloadProgress = false;
    
    /**
     * Never null, so build() still yields a FileCacheConfig with the nested builder's defaults
     * when no cache section exists.
     */
    private FileCacheConfigBuilder cache = FileCacheConfigBuilder.builder();

    public OnnxGenaiResourceConfigBuilder() {
        // Runs before any setter can be called, so configured values act as defaults that later
        // with* calls replace.
        this.autoConfigureBuilder();
    }

    /**
     * Unlike the constructor's auto-configuration, this throws when the given path has no value
     * instead of silently keeping defaults.
     */
    public OnnxGenaiResourceConfigBuilder configure(String path) {
        if (!this.getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        this.configureBuilder(this.getConfiguration(), path);
        return this;
    }

    /**
     * Skips quietly when there is no configuration or nothing at CONFIG_PATH, so a builder used
     * purely from code starts from defaults.
     */
    private void autoConfigureBuilder() {
        if (this.getConfiguration() != null && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            this.configureBuilder(this.getConfiguration(), CONFIG_PATH);
        } 
    }
    
    /**
     * Performs no presence check on the path, and absent keys leave the current field values
     * untouched.
     */
    public OnnxGenaiResourceConfigBuilder configureBuilder(Configuration configuration) {
        this.configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    /**
     * modelUri is the only required field; the flag and the cache always have values at this
     * point.
     */
    public OnnxGenaiResourceConfig build() {
        if (this.modelUri == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.onnx.api.OnnxGenaiResourceConfig requires field 'modelUri' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.plugin.onnx.api.OnnxGenaiResourceConfigBuilder.builder()
                    \t\t.withModelUri(VALUE);""".stripIndent());
        }
        return new OnnxGenaiResourceConfig(
                this.modelUri,
                this.printDownloadProgress,
                this.cache.build()
        );
    }

    public OnnxGenaiResourceConfigBuilder withModelUri(final URI modelUri) {
         this.modelUri = modelUri;
         return this;
    }
    /**
     * URI.create throws IllegalArgumentException for a malformed string, so a bad URI fails here
     * rather than at build().
     */
    public OnnxGenaiResourceConfigBuilder withModelUri(final String modelUri) {
         this.modelUri = URI.create(modelUri);
         return this;
    }
    
    public OnnxGenaiResourceConfigBuilder withPrintDownloadProgress(final Boolean printDownloadProgress) {
         this.printDownloadProgress = printDownloadProgress;
         return this;
    }
    
    /**
     * The consumer mutates the held builder in place, and its settings are applied when build()
     * runs.
     */
    public OnnxGenaiResourceConfigBuilder withCacheBuilder(final Consumer<FileCacheConfigBuilder> configurer) {
        configurer.accept(this.cache);
        return this;
    }
    
    /**
     * Returns the first constant whose name matches regardless of case, so a value "foo" matches a
     * constant FOO. With no match it throws, naming the path and the offending value.
     */
    private <T extends Enum> T fromString(final T[] enums, final String path, final String value) {
        for (var e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Only keys that have values overwrite fields, so a partial section merges over earlier
     * values. The cache is read from path + ".cache", which is "onnx-genai.cache" for the default
     * path.
     */
    public void configureBuilder(final Configuration configuration, final String path) {
        var modelUri = configuration.findByPath(path, "modelUri");
        if (modelUri.hasValue()) {
            this.modelUri = URI.create(modelUri.asString());
        }
        var printDownloadProgress = configuration.findByPath(path, "printDownloadProgress");
        if (printDownloadProgress.hasValue()) {
            this.printDownloadProgress = (printDownloadProgress.asBoolean());
        }
        var cache = configuration.findByPath(path, "cache");
        if (cache.hasValue()) {
            this.cache = this.cache.configureBuilder(configuration, path + ".cache");
        }
    }    

    /**
     * Equivalent to the constructor, including auto-configuration.
     */
    public static OnnxGenaiResourceConfigBuilder builder() {
        return new OnnxGenaiResourceConfigBuilder();
    }
}
