/*
 * Pairs a payload of any type with a map of headers. The two accessors narrow the payload to
 * CharSequence or byte[], return null for null content, and throw IllegalStateException for any
 * other type.
 */
package org.galdevo.stream.plugin.http.api;

import java.util.Map;

public record ContentWithHeaders<T>(T content, Map<String, String> headers) {

    public CharSequence contentAsCharSequence() {
        if (content == null) {
            return null;
        }
        if (content instanceof CharSequence charSequence) {
            return charSequence;
        }
        throw new IllegalStateException("Content is not of CharSequence type");
    }

    public byte[] contentAsBytes() {
        if (content == null) {
            return null;
        }
        if (content instanceof byte[] bytes) {
            return bytes;
        }
        throw new IllegalStateException("Content is not of byte[] type");
    }
}
