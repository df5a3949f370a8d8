/*
 * Prints each element as one line on standard output, or on a given stream, using a
 * caller-supplied encoder to text. consume only appends to a buffered writer, so lines appear once
 * commit flushes it or once the buffer fills.
 */
package org.galdevo.stream.sink;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.function.Function;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class StdoutSink<T> implements VoltStreamSink<T> {

    /**
     * Uses Objects.toString, so a null element prints as the text null.
     */
    public static StdoutSink<Object> toStringSink() {
        return new StdoutSink<Object>(Objects::toString);
    }

    private final Function<T, CharSequence> encoder;
    private final BufferedWriter writer;

    public StdoutSink(Function<T, CharSequence> encoder) {
        this(encoder, System.out);
    }

    /**
     * Package-private: code in the same package can pass another output stream in place of
     * System.out.
     */
    StdoutSink(Function<T, CharSequence> encoder, OutputStream outputStream) {
        this.encoder = encoder;
        this.writer = new BufferedWriter(new PrintWriter(outputStream));
    }

    @Override
    public CommitResult commit(final long batchId, ExecutionContext context) {
        try {
            writer.flush();
            return CommitResult.COMMITTED;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void consume(final T output, ExecutionContext context) {
        try {
            this.writer.append(encoder.apply(output));
            // newLine writes the platform line separator after each element.
            this.writer.newLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
