package org.galdevo.stream.api.network;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import io.netty.buffer.ByteBuf;

/**
 * A character view of the readable bytes of a buffer, one byte a character; reading it moves no
 * index of the buffer.
 */
public final class ByteBufCharSequence implements CharSequence {
    private final ByteBuf buffer;

    public ByteBufCharSequence(ByteBuf buffer) {
        this.buffer = buffer;
    }

    @Override
    public int length() {
        return buffer.readableBytes();
    }

    @Override
    public char charAt(int index) {
        Objects.checkIndex(index, length());
        // Masking with 0xFF keeps bytes 128 to 255 positive, e.g. byte 0xE9 reads as char 233,
        // matching the ISO-8859-1 decoding in toString.
        return (char) (buffer.getByte(buffer.readerIndex() + index) & 0xFF);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        Objects.checkFromToIndex(start, end, length());
        // The slice shares the buffer's memory, so the subsequence sees later writes to those
        // bytes.
        return new ByteBufCharSequence(buffer.slice(buffer.readerIndex() + start, end - start));
    }

    @Override
    public String toString() {
        return buffer.toString(buffer.readerIndex(), buffer.readableBytes(), StandardCharsets.ISO_8859_1);
    }
}
