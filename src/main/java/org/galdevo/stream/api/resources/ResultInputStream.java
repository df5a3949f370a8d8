package org.galdevo.stream.api.resources;

import java.io.InputStream;

/**
 * An {@link InputStream} abstraction <em>with</em> optional size and modification timestamp values.
 *
 * <p>Some implementations of the underlying external system (for example, on S3) have been capable of returning such
 * values. Others such as local files system have not been able to do so.</p>
 *
 */
public record ResultInputStream(InputStream inputStream, long size, long modificationTimestamp) {
    /**
     * A choice for unspecified timestamp or size.
     */
    public static final int UNKNOWN = -1;

    /**
     * Construct using an {@link InputStream} and {@link ResultInputStream#UNKNOWN} values for the size and
     * modification timestamp.
     *
     * @param inputStream the input stream to read
     *
     * @return A {@code ResultInputStream} bearing the supplied {@code inputStream} and {@link ResultInputStream#UNKNOWN}
     * values for the size and modification timestamp.
     */
    public static ResultInputStream justStream(InputStream inputStream) {
        // Both size and timestamp are set to UNKNOWN, so hasSize and hasModificationTimestamp are
        // false.
        return new ResultInputStream(inputStream, UNKNOWN, UNKNOWN);
    }

    /**
     * @return {@code true} if the size is not {@link ResultInputStream#UNKNOWN}
     */
    public boolean hasSize() {
        // The UNKNOWN int is widened to -1L for this comparison; any other value, even a different
        // negative one, counts as known.
        return size != UNKNOWN;
    }

    /**
     * @return {@code true} if the modification timestamp is not {@link ResultInputStream#UNKNOWN}
     */
    public boolean hasModificationTimestamp() {
        return modificationTimestamp != UNKNOWN;
    }
}
