package org.galdevo.stream.plugin.s3.model;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Only the key appears in toString, so the stream and metadata are never rendered into logs.
 */
public record S3ObjectPutRequest(
    String key,
    InputStream content,
    String contentType,
    long contentLength,
    Map<String, String> metadata
) {
    private static final DateTimeFormatter DATE_FORMAT
        = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * Creates an S3ObjectPutRequest with optional metadata.
     *
     * @param content the content to upload
     * @param contentType the content type
     * @param contentLength the content length in bytes
     * @param metadata optional metadata
     */
    public S3ObjectPutRequest(InputStream content, String contentType, long contentLength, Map<String, String> metadata) {
        // The key is generated at construction, so two requests built from the same content get
        // different keys.
        this(generateKey(), content, contentType, contentLength, metadata);
    }

    /**
     * Produces keys such as "20240101120000-<uuid>.dat"; the 14-digit local-time prefix makes keys
     * sort by creation second, and the random UUID keeps keys unique within the same second.
     */
    public static String generateKey() {
        String timestamp = LocalDateTime.now().format(DATE_FORMAT);
        String uuid = UUID.randomUUID().toString();
        return timestamp + "-" + uuid + ".dat";
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", S3ObjectPutRequest.class.getSimpleName() + "[", "]")
                .add("key='" + key + "'")
                .toString();
    }
}
