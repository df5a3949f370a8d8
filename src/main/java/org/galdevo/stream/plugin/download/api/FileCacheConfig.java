/*
 * Holds file cache settings and makes sure a directory is always present. When none is given, the
 * compact constructor creates a fresh temporary directory whose name starts with voltsp. The other
 * components are stored exactly as given, including a null expirationTime.
 */
package org.galdevo.stream.plugin.download.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.galdevo.stream.processor.VoltSP.Documentation.Field;

public record FileCacheConfig(
    @Field(description = """
        Directory where files will be cached. If not specified, a temporary directory will be created.""") 
        Path directory,
    @Field(description = """
        Maximum size of the cache in bytes. Files will be evicted when the cache exceeds this size. Use 0 for unlimited.""",
        defaultValue = "0") long maxCacheSize,
    @Field(
        description = """
            Duration after which cached files are considered stale and will not be used by the system.""") Duration expirationTime,
    @Field(description = """
        Whether to clean up expired or invalid cache entries when the cache is initialized.""",
        defaultValue = "false") boolean cleanupOnStart) {

  public FileCacheConfig {
    if (directory == null) {
      try {
        // Runs on every construction with a null directory, so each such record gets its own new
        // directory. An IOException surfaces as UncheckedIOException, because a record constructor
        // cannot declare it.
        directory = Files.createTempDirectory("voltsp");
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}
