/*
 * Record carrying one S3 object's body, held as a Netty ByteBuf, with its bucket, key and
 * descriptive fields; both helpers read the body as text through ByteBufCharSequence.
 */
package org.galdevo.stream.plugin.s3;

import io.netty.buffer.ByteBuf;

import java.time.Instant;
import java.util.Map;

import org.galdevo.stream.api.network.ByteBufCharSequence;

public record S3ObjectMessage(
        String bucketName,
        String key,
        ByteBuf content,
        String contentType,
        long contentLength,
        Instant lastModified,
        String eTag,
        Map<String,String> metadata
) {

    public CharSequence asAsciiString() {
        return new ByteBufCharSequence(content);
    }

    public String asString() {
        return new ByteBufCharSequence(content).toString();
    }
}
