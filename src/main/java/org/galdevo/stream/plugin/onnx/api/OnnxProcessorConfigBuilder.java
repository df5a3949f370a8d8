/*
 * Accumulates the settings for the "onnx" processor and produces an OnnxProcessorConfig. Values
 * come from fluent setters or from a Configuration subtree, by default "processor.onnx", which the
 * constructor applies before any setter runs. The cache and session-option subtrees are delegated
 * to nested builders. build() checks inputTensorName itself and leaves the modelRef/modelUri rule
 * to the record constructor, so build() can fail with either IllegalStateException or
 * IllegalArgumentException.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.download.api.FileCacheConfigBuilder;

/**
 * T only fixes the configurator's input type and its InferenceResult<T> output; no field depends
 * on it.
 */
public final class OnnxProcessorConfigBuilder<T extends InferenceRequest> implements
        VoltStreamFunctionConfigurator<T, InferenceResult<T>> {
    /**
     * Default subtree applied by the constructor.
     */
    public static final String CONFIG_PATH = "processor.onnx";

    private String modelRef;
    
    private URI modelUri;
    
    private String inputTensorName;
    
    /**
     * Holds false unless a setter or a configuration key supplies a value.
     */
    private Boolean printDownloadProgress = false;
    
    /**
     * Both nested builders are never null, so build() always yields cache and session-option
     * objects even without their sections.
     */
    private FileCacheConfigBuilder cache = FileCacheConfigBuilder.builder();
    
    private OrtSessionOptionsBuilder sessionOptions = OrtSessionOptionsBuilder.builder();

    public OnnxProcessorConfigBuilder() {
        // Configured values land first, and later with* calls overwrite them.
        this.autoConfigureBuilder();
    }

    /**
     * Throws when the given path has no value, whereas auto-configuration skips silently.
     */
    public OnnxProcessorConfigBuilder<T> configure(String path) {
        if (!this.getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        this.configureBuilder(this.getConfiguration(), path);
        return this;
    }

    /**
     * Does nothing without a configuration or without a value at CONFIG_PATH.
     */
    private void autoConfigureBuilder() {
        if (this.getConfiguration() != null && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            this.configureBuilder(this.getConfiguration(), CONFIG_PATH);
        } 
    }

    /**
     * A builder with inputTensorName but no model source passes this check and then throws
     * IllegalArgumentException from the OnnxProcessorConfig constructor.
     */
    public OnnxProcessorConfig build() {
        if (this.inputTensorName == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.onnx.api.OnnxProcessorConfig requires field 'inputTensorName' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.plugin.onnx.api.OnnxProcessorConfigBuilder<T>.builder()
                    \t\t.withInputTensorName(VALUE);""".stripIndent());
        }
        return new OnnxProcessorConfig(
                this.modelRef,
                this.modelUri,
                this.inputTensorName,
                this.printDownloadProgress,
                this.cache.build(),
                this.sessionOptions.build()
        );
    }

    /**
     * Setting both modelRef and modelUri, here or through configuration, makes build() fail in the
     * record constructor.
     */
    public OnnxProcessorConfigBuilder<T> withModelRef(final String modelRef) {
         this.modelRef = modelRef;
         return this;
    }
    public OnnxProcessorConfigBuilder<T> withModelUri(final URI modelUri) {
         this.modelUri = modelUri;
         return this;
    }
    /**
     * URI.create throws IllegalArgumentException for a malformed string, so the failure happens at
     * this call.
     */
    public OnnxProcessorConfigBuilder<T> withModelUri(final String modelUri) {
         this.modelUri = URI.create(modelUri);
         return this;
    }
    public OnnxProcessorConfigBuilder<T> withInputTensorName(final String inputTensorName) {
         this.inputTensorName = inputTensorName;
         return this;
    }
    public OnnxProcessorConfigBuilder<T> withPrintDownloadProgress(final Boolean printDownloadProgress) {
         this.printDownloadProgress = printDownloadProgress;
         return this;
    }
    public OnnxProcessorConfigBuilder<T> withCacheBuilder(final Consumer<FileCacheConfigBuilder> configurer) {
        configurer.accept(this.cache);
        return this;
    }
    /**
     * The consumer edits the held builder in place, and its result is built into the record by
     * build().
     */
    public OnnxProcessorConfigBuilder<T> withSessionOptionsBuilder(final Consumer<OrtSessionOptionsBuilder> configurer) {
        configurer.accept(this.sessionOptions);
        return this;
    }
    
    /**
     * This method's own T hides the class's type parameter and is bounded by the raw Enum. It
     * returns the first constant whose name matches ignoring case, or throws naming the path and
     * value.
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
     * Reads six keys relative to path, and only keys with values overwrite fields. For example,
     * with path "processor.onnx" the session options come from "processor.onnx.sessionOptions".
     */
    public void configureBuilder(final Configuration configuration, final String path) {
        var modelRef = configuration.findByPath(path, "modelRef");
        if (modelRef.hasValue()) {
            this.modelRef = modelRef.asString();
        }
        var modelUri = configuration.findByPath(path, "modelUri");
        if (modelUri.hasValue()) {
            this.modelUri = URI.create(modelUri.asString());
        }
        var inputTensorName = configuration.findByPath(path, "inputTensorName");
        if (inputTensorName.hasValue()) {
            this.inputTensorName = inputTensorName.asString();
        }
        var printDownloadProgress = configuration.findByPath(path, "printDownloadProgress");
        if (printDownloadProgress.hasValue()) {
            this.printDownloadProgress = (printDownloadProgress.asBoolean());
        }
        var cache = configuration.findByPath(path, "cache");
        if (cache.hasValue()) {
            this.cache = this.cache.configureBuilder(configuration, path + ".cache");
        }
        var sessionOptions = configuration.findByPath(path, "sessionOptions");
        if (sessionOptions.hasValue()) {
            this.sessionOptions = this.sessionOptions.configureBuilder(configuration, path + ".sessionOptions");
        }
    }    

    /**
     * T is inferred from the call's target type and runs the same auto-configuration as the
     * constructor.
     */
    public static <T extends InferenceRequest> OnnxProcessorConfigBuilder<T> builder() {
        return new OnnxProcessorConfigBuilder<T>();
    }
}
