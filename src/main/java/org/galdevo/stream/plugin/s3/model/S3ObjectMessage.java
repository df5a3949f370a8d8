/*
 * Carries one S3 object as a record: its location, a Netty ByteBuf body and descriptive fields,
 * with accessors that expose the body as text.
 */
package org.galdevo.stream.plugin.s3.model;

import io.netty.buffer.ByteBuf;

import java.time.Instant;
import java.util.Map;

import org.galdevo.stream.api.network.ByteBufCharSequence;

public record S3ObjectMessage(String bucketName,
                              String key,
                              ByteBuf content,
                              String contentType,
                              long contentLength,
                              Instant lastModified,
                              String eTag,
                              Map<String, String> metadata) {

    public CharSequence asAsciiString() {
        return new ByteBufCharSequence(content);
    }

    public String asString() {
        // Turns the wrapped buffer into a String, whereas asAsciiString returns the
        // ByteBufCharSequence wrapper itself.
        return new ByteBufCharSequence(content).toString();
    }
}
