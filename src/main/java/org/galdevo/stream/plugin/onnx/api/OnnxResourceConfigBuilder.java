/*
 * Collects the model URI, download-progress flag and cache settings for the "onnx" resource and
 * produces an OnnxResourceConfig. Values come from fluent setters or from a Configuration subtree,
 * by default "onnx", which the constructor applies before any setter runs. The cache subtree is
 * delegated to a nested FileCacheConfigBuilder. build() requires modelUri.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.download.api.FileCacheConfigBuilder;

public final class OnnxResourceConfigBuilder implements
        VoltStreamResourceConfigurator {
    /**
     * Default subtree read by the constructor and by configureBuilder(Configuration).
     */
    public static final String CONFIG_PATH = "onnx";

    private URI modelUri;
    
    /**
     * Holds false unless a setter or a configuration key supplies a value.
     */
    private Boolean printDownloadProgress = false;
    
    /**
     * Never null, so a FileCacheConfig is always built, even without a cache section.
     */
    private FileCacheConfigBuilder cache = FileCacheConfigBuilder.builder();

    /**
     * Configured values become defaults that subsequent with* calls overwrite.
     */
    public OnnxResourceConfigBuilder() {
        this.autoConfigureBuilder();
    }

    /**
     * Throws when the path holds no value, unlike the silent skip during auto-configuration.
     */
    public OnnxResourceConfigBuilder configure(String path) {
        if (!this.getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        this.configureBuilder(this.getConfiguration(), path);
        return this;
    }

    /**
     * Leaves defaults in place when there is no configuration or nothing at CONFIG_PATH.
     */
    private void autoConfigureBuilder() {
        if (this.getConfiguration() != null && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            this.configureBuilder(this.getConfiguration(), CONFIG_PATH);
        } 
    }
    
    /**
     * Reads from the supplied configuration at the default path with no presence check, so missing
     * keys change nothing.
     */
    public OnnxResourceConfigBuilder configureBuilder(Configuration configuration) {
        this.configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    /**
     * modelUri is the only field without a default, so it is the only one checked.
     */
    public OnnxResourceConfig build() {
        if (this.modelUri == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.onnx.api.OnnxResourceConfig requires field 'modelUri' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.plugin.onnx.api.OnnxResourceConfigBuilder.builder()
                    \t\t.withModelUri(VALUE);""".stripIndent());
        }
        return new OnnxResourceConfig(
                this.modelUri,
                this.printDownloadProgress,
                this.cache.build()
        );
    }

    public OnnxResourceConfigBuilder withModelUri(final URI modelUri) {
         this.modelUri = modelUri;
         return this;
    }
    /**
     * A malformed string makes URI.create throw IllegalArgumentException immediately.
     */
    public OnnxResourceConfigBuilder withModelUri(final String modelUri) {
         this.modelUri = URI.create(modelUri);
         return this;
    }
    public OnnxResourceConfigBuilder withPrintDownloadProgress(final Boolean printDownloadProgress) {
         this.printDownloadProgress = printDownloadProgress;
         return this;
    }
    /**
     * The consumer mutates the held builder, and build() picks up the result.
     */
    public OnnxResourceConfigBuilder withCacheBuilder(final Consumer<FileCacheConfigBuilder> configurer) {
        configurer.accept(this.cache);
        return this;
    }
    
    /**
     * Returns the first constant whose name equals the value ignoring case, or throws naming the
     * path and value.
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
     * Each key is applied only when present, merging over the current values. The cache is read
     * from path + ".cache", which is "onnx.cache" for the default path.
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
    public static OnnxResourceConfigBuilder builder() {
        return new OnnxResourceConfigBuilder();
    }
}
