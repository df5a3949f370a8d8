package org.galdevo.stream.api.decoder;

import io.netty.buffer.ByteBuf;

import org.galdevo.stream.api.Consumer;

/**
 * Turns the bytes a source received into values.
 *
 * @param <T> the type of the values
 */
@FunctionalInterface
public interface Decoder<T> {

    /**
     * Reads what it can decode from the buffer and hands each value to the consumer; bytes it
     * cannot decode yet stay readable in the buffer.
     */
    void decode(ByteBuf input, Consumer<T> output);
}
