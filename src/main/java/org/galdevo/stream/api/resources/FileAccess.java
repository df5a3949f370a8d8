package org.galdevo.stream.api.resources;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * Byte-level access to files.
 *
 * <p>{@code FileAccess} provides local-path resolution and a
 * generic byte-stream getter for arbitrary consumers.</p>
 */
public interface FileAccess {

    /**
     * Tells whether the supplied path resolves to a file on a volume locally
     * accessible to the running process.
     *
     * <p>Callers of remote resources fall back to {@link #getData(String)}.</p>
     *
     * @param resource resource identifier within the engine
     * @return {@code true} if the supplied path is a file locally accessible
     *         to the running process
     */
    boolean isLocal(String resource);

    /**
     * @param resource resource identifier within the engine
     * @return an {@link Optional} containing the {@link java.io.File} for the
     *         supplied path, or empty if it cannot be resolved locally
     */
    Optional<File> getPath(String resource);

    /**
     * Opens an input stream to the supplied path.
     *
     * @param resource resource identifier within the engine
     * @return an input stream instance, or empty
     * @throws IOException if reading the resource fails
     */
    Optional<ResultInputStream> getData(String resource)
            throws IOException;
}
