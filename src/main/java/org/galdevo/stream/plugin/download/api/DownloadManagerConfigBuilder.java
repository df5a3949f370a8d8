/*
 * Builds a DownloadManagerConfig from defaults, setters and the stream configuration. The
 * constructor sets defaults and then reads whatever exists under download-manager, so configured
 * values win over defaults. configure(path) reads another section instead. Only keys present in
 * the configuration overwrite fields, and the cache section goes to the shared
 * FileCacheConfigBuilder, which build() turns into a FileCacheConfig.
 */
package org.galdevo.stream.plugin.download.api;

import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class DownloadManagerConfigBuilder implements VoltStreamResourceConfigurator {
  public static final String CONFIG_PATH = "download-manager";

  private Boolean printDownloadProgress;

  private FileCacheConfigBuilder cache;

  /**
   * Defaults must be assigned before autoConfigureBuilder runs, or they would overwrite the values
   * just read from configuration.
   */
  public DownloadManagerConfigBuilder() {
    //initialize defaults
    this.printDownloadProgress = false;
    this.cache = FileCacheConfigBuilder.builder();
    autoConfigureBuilder();
  }

  @Override
  public DownloadManagerConfigBuilder configure(String configPath) {
    // A path with no value fails at once. For example, configure("other") with nothing under other
    // throws IllegalArgumentException instead of keeping the defaults.
    if (!getConfiguration().findByPath(configPath).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + configPath);
    }
    configureBuilder(getConfiguration(), configPath);
    return this;
  }

  private void autoConfigureBuilder() {
    // Does nothing when no configuration is available or download-manager is absent, so the
    // builder still works with setters alone.
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  public DownloadManagerConfigBuilder configureBuilder(Configuration configuration) {
    configureBuilder(configuration, CONFIG_PATH);
    return this;
  }

  public DownloadManagerConfig build() {
    // cache.build() creates a temporary directory when no cache directory was set, so each such
    // build() call makes a new one.
    return new DownloadManagerConfig(
        printDownloadProgress, 
        cache.build()
    );
  }

  public DownloadManagerConfigBuilder withPrintDownloadProgress(Boolean printDownloadProgress) {
    this.printDownloadProgress = printDownloadProgress;
    return this;
  }

  public DownloadManagerConfigBuilder withCacheBuilder(Consumer<FileCacheConfigBuilder> configurer) {
    configurer.accept(cache);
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
    var printDownloadProgressPath = configuration.findByPath(configPath, "printDownloadProgress");
    if (printDownloadProgressPath.hasValue()) {
      this.printDownloadProgress = printDownloadProgressPath.asBoolean();
    }
    var cachePath = configuration.findByPath(configPath, "cache");
    if (cachePath.hasValue()) {
      // Nested keys are read relative to configPath + ".cache". The nested builder returns itself,
      // so this keeps the same instance, and values set through withCacheBuilder survive unless
      // the configuration overwrites them.
      this.cache = cache.configureBuilder(configuration, configPath + ".cache");
    }
  }

  public static DownloadManagerConfigBuilder builder() {
    return new DownloadManagerConfigBuilder();
  }
}
