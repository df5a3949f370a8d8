/*
 * Holds the settings of the download-manager resource: a nullable Boolean that turns download
 * progress printing on and a nested FileCacheConfig. The @Resource annotation names the resource
 * and its implementation class as a string, and @Documentation carries the user-facing text and a
 * YAML example. The record applies no defaults itself; the false progress flag and the built cache
 * come from DownloadManagerConfigBuilder.
 */
package org.galdevo.stream.plugin.download.api;

import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Resource;

/**
 * The example keys printDownloadProgress, cache.directory, cache.expirationTime and
 * cache.cleanupOnStart are the same keys the builders read from configuration.
 */
@Documentation(
    description = """
        This $resource$ provides functionality for downloading and caching files from various sources.
        
        It handles downloading files from local or remote locations, caching them locally, and tracking download progress.
        """,
    examples = @Documentation.Example(
        language = ConfigurationLanguage.YAML,
        inline =
            """
                version: 1
                name: DownloadExample
                    
                resources:
                  - name: "fileDownloader"
                    download-manager:
                       printDownloadProgress: true
                       cache:
                           directory: "/media/cache"
                           expirationTime: "P1D"
                           cleanupOnStart: true
                """)
)
@Resource(name = "download-manager", implementation = "org.galdevo.stream.plugin.download.DownloadManagerResource")
public record DownloadManagerConfig(
    @Field(description = "Whether to display progress information during file downloads.",
        defaultValue = "false") Boolean printDownloadProgress,
    @Field(description = """
        This configuration controls how files are cached locally, including the cache location,
        size limits, expiration policy, and cleanup behavior. If not provided files will be cached in the /tmp directory.
        """) FileCacheConfig cache) {
  
}
