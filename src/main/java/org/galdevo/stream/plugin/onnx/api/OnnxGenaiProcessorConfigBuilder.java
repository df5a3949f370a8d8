/*
 * Builds an OnnxGenaiProcessorConfig from defaults, setters and the processor.onnx-genai
 * configuration section. The constructor sets defaults and then reads that section if present;
 * configure(path) reads another section and throws when that section is empty. Configuration reads
 * overwrite only the keys that exist, and the cache section goes through a nested
 * FileCacheConfigBuilder. build() leaves validation to the record, so a builder with neither or
 * both of modelRef and modelUri throws there.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.download.api.FileCacheConfigBuilder;

public final class OnnxGenaiProcessorConfigBuilder implements VoltStreamFunctionConfigurator<String, String> {
  /**
   * Processor settings are read from this nested path, unlike the top-level download-manager path
   * used by the resource builder.
   */
  public static final String CONFIG_PATH = "processor.onnx-genai";

  private String modelRef;

  private URI modelUri;

  private Boolean printDownloadProgress;

  private String chatTemplate;

  private Boolean streamResponse;

  private FileCacheConfigBuilder cache;

  private Map<String, String> properties;

  public OnnxGenaiProcessorConfigBuilder() {
    //initialize defaults
    this.printDownloadProgress = false;
    // In Java source \\n is a backslash followed by n, so the default template holds those two
    // characters, matching the text of the @Field default.
    this.chatTemplate = "<|user|>\\n{input} <|end|>\\n<|assistant|>";
    this.streamResponse = false;
    this.cache = FileCacheConfigBuilder.builder();
    this.properties = new HashMap<>();
    // Runs after the defaults are set so that configured values replace them, not the other way
    // round.
    autoConfigureBuilder();
  }

  @Override
  public OnnxGenaiProcessorConfigBuilder configure(String configPath) {
    if (!getConfiguration().findByPath(configPath).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + configPath);
    }
    configureBuilder(getConfiguration(), configPath);
    return this;
  }

  private void autoConfigureBuilder() {
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  public OnnxGenaiProcessorConfig build() {
    // properties is passed by reference, so entries added to this builder after build() also
    // appear in the config already built.
    return new OnnxGenaiProcessorConfig(
        modelRef, 
        modelUri, 
        printDownloadProgress, 
        chatTemplate, 
        streamResponse, 
        cache.build(), 
        properties
    );
  }

  public OnnxGenaiProcessorConfigBuilder withModelRef(String modelRef) {
    this.modelRef = modelRef;
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withModelUri(URI modelUri) {
    this.modelUri = modelUri;
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withModelUri(String modelUri) {
    // URI.create throws IllegalArgumentException for text that is not a valid URI.
    this.modelUri = URI.create(modelUri);
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withPrintDownloadProgress(Boolean printDownloadProgress) {
    this.printDownloadProgress = printDownloadProgress;
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withChatTemplate(String chatTemplate) {
    this.chatTemplate = chatTemplate;
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withStreamResponse(Boolean streamResponse) {
    this.streamResponse = streamResponse;
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withCacheBuilder(Consumer<FileCacheConfigBuilder> configurer) {
    configurer.accept(cache);
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withPropertiesEntries(Map<String, String> properties) {
    // Copies the given map, so later changes to the caller's map do not reach the builder.
    this.properties = new HashMap<>(properties);
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder addPropertiesEntry(String key, String value) {
    // Needed because withProperties can store null.
    if (this.properties == null) {
      this.properties = new HashMap<>();
    }
    this.properties.put(key, value);
    return this;
  }

  public OnnxGenaiProcessorConfigBuilder withProperties(Map<String, String> properties) {
    // Stores the caller's map itself, so addPropertiesEntry then writes into that same map.
    this.properties = properties;
    return this;
  }

  private <T extends Enum> T fromString(T[] enums, String configName, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + configName + "' is invalid: '" + value + "'");
  }

  @Override
  public void configureBuilder(Configuration configuration, String configPath) {
    var modelRefPath = configuration.findByPath(configPath, "modelRef");
    // Both modelRef and modelUri can be read here. A conflict between them is reported only when
    // build() constructs the record.
    if (modelRefPath.hasValue()) {
      this.modelRef = modelRefPath.asString();
    }
    var modelUriPath = configuration.findByPath(configPath, "modelUri");
    if (modelUriPath.hasValue()) {
      this.modelUri = URI.create(modelUriPath.asString());
    }
    var printDownloadProgressPath = configuration.findByPath(configPath, "printDownloadProgress");
    if (printDownloadProgressPath.hasValue()) {
      this.printDownloadProgress = printDownloadProgressPath.asBoolean();
    }
    var chatTemplatePath = configuration.findByPath(configPath, "chatTemplate");
    if (chatTemplatePath.hasValue()) {
      this.chatTemplate = chatTemplatePath.asString();
    }
    var streamResponsePath = configuration.findByPath(configPath, "streamResponse");
    if (streamResponsePath.hasValue()) {
      this.streamResponse = streamResponsePath.asBoolean();
    }
    var cachePath = configuration.findByPath(configPath, "cache");
    if (cachePath.hasValue()) {
      this.cache = cache.configureBuilder(configuration, configPath + ".cache");
    }
    var propertiesPath = configuration.findByPath(configPath, "properties");
    if (propertiesPath.hasValue()) {
      // Replaces the whole map, dropping any entries added by setters before this call.
      this.properties = new HashMap<>(propertiesPath.asMap(String.class, String.class));
    }
  }

  public static OnnxGenaiProcessorConfigBuilder builder() {
    return new OnnxGenaiProcessorConfigBuilder();
  }
}
