package org.galdevo.stream.api.decoder;

import java.nio.charset.StandardCharsets;

/**
 * The built-in decoders, also chosen by name in a configuration ({@code decoder: lines}).
 */
public final class Decoders {

    private static final Decoder<String> LINES = (input, output) -> {
        int end;
        // Searching for the byte '\n' is sound in UTF-8, where that byte never occurs inside a
        // multi-byte character; the search starts at readerIndex, so consumed bytes are not
        // scanned again.
        while ((end = input.indexOf(input.readerIndex(), input.writerIndex(), (byte) '\n')) >= 0) {
            String line = input.readCharSequence(end - input.readerIndex(), StandardCharsets.UTF_8).toString();
            // Skips the newline itself, which readCharSequence left unread.
            input.skipBytes(1);
            // A CRLF break leaves "\r" before the newline, which is cut here, so "a\r\n" gives
            // "a".
            output.consume(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
        }
    };

    /**
     * Consumes every readable byte, even none, so each call emits exactly one value.
     */
    private static final Decoder<CharSequence> CHAR_SEQUENCE =
            (input, output) -> output.consume(input.readCharSequence(input.readableBytes(), StandardCharsets.UTF_8));

    private Decoders() {
    }

    /**
     * Each complete line, without its line break, as a UTF-8 string; a last line without a
     * break waits for more bytes.
     */
    public static Decoder<String> toLinesDecoder() {
        return LINES;
    }

    /**
     * All bytes received, as UTF-8 text.
     */
    public static Decoder<CharSequence> toCharSequenceDecoder() {
        return CHAR_SEQUENCE;
    }

    /**
     * The decoder of a name, in any case: {@code lines} or {@code charSequence}.
     */
    public static Decoder<?> fromString(String name) {
        // Names match ignoring case; null matches neither and throws.
        if ("lines".equalsIgnoreCase(name)) {
            return LINES;
        } else if ("charSequence".equalsIgnoreCase(name)) {
            return CHAR_SEQUENCE;
        }
        throw new IllegalArgumentException("Unknown decoder: '" + name + "', expected one of: lines, charSequence");
    }
}
