/*
 * Collects cache settings from setters or from a configuration path and turns them into a
 * FileCacheConfig. Several setters accept the same value in different forms: the directory as a
 * Path or a string, and the expiration as an amount with a TimeUnit, a Duration, or text passed to
 * DurationParser. configureBuilder overwrites only the fields whose keys exist, so it can layer
 * configuration over values set earlier.
 */
package org.galdevo.stream.plugin.download.api;

import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

public final class FileCacheConfigBuilder {

  private Path directory;

  private long maxCacheSize;

  private Duration expirationTime;

  private boolean cleanupOnStart;

  /**
   * directory and expirationTime stay null by default. A null directory becomes a temporary
   * directory when build() constructs the record.
   */
  public FileCacheConfigBuilder() {
    //initialize defaults
    this.maxCacheSize = 0L;
    this.cleanupOnStart = false;
  }

  public FileCacheConfig build() {
    return new FileCacheConfig(
        directory, 
        maxCacheSize, 
        expirationTime, 
        cleanupOnStart
    );
  }

  public FileCacheConfigBuilder withDirectory(Path directory) {
    this.directory = directory;
    return this;
  }

  public FileCacheConfigBuilder withDirectory(String directory) {
    // Path.of throws InvalidPathException for a string the file system cannot parse.
    this.directory = Path.of(directory);
    return this;
  }

  public FileCacheConfigBuilder withMaxCacheSize(long maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
    return this;
  }

  public FileCacheConfigBuilder withExpirationTime(long amount, TimeUnit unit) {
    // toChronoUnit maps the unit. For example, (1, TimeUnit.DAYS) gives a Duration of 24 hours and
    // (30, TimeUnit.MINUTES) gives PT30M.
    this.expirationTime = Duration.of(amount, unit.toChronoUnit());
    return this;
  }

  public FileCacheConfigBuilder withExpirationTimeString(String expirationTime) {
     this.expirationTime = DurationParser.parse(expirationTime);
    return this;
  }

  public FileCacheConfigBuilder withExpirationTime(Duration expirationTime) {
    this.expirationTime = expirationTime;
    return this;
  }

  public FileCacheConfigBuilder withCleanupOnStart(boolean cleanupOnStart) {
    this.cleanupOnStart = cleanupOnStart;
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

  /**
   * Reads directory, maxCacheSize, expirationTime and cleanupOnStart under configPath. It returns
   * this so a parent builder can assign the result back to its own field.
   */
  public FileCacheConfigBuilder configureBuilder(Configuration configuration, String configPath) {
    var directoryPath = configuration.findByPath(configPath, "directory");
    if (directoryPath.hasValue()) {
      this.directory = Path.of(directoryPath.asString());
    }
    var maxCacheSizePath = configuration.findByPath(configPath, "maxCacheSize");
    if (maxCacheSizePath.hasValue()) {
      this.maxCacheSize = maxCacheSizePath.asLong();
    }
    var expirationTimePath = configuration.findByPath(configPath, "expirationTime");
    if (expirationTimePath.hasValue()) {
      this.expirationTime = DurationParser.parse(expirationTimePath.getValue());
    }
    var cleanupOnStartPath = configuration.findByPath(configPath, "cleanupOnStart");
    if (cleanupOnStartPath.hasValue()) {
      this.cleanupOnStart = cleanupOnStartPath.asBoolean();
    }
    return this;
  }

  public static FileCacheConfigBuilder builder() {
    return new FileCacheConfigBuilder();
  }
}
