/*
 * Reads a text file one line per batch, hands each line to the consumer, and cancels execution at
 * end of file. configure rejects any parallelism other than 1 and opens the reader, so it must run
 * before process. destroy closes the reader if one was opened.
 */
package org.galdevo.stream.source;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class FileSource implements VoltStreamSource<String> {

    private final String fileName;
    private BufferedReader reader;

    /**
     * Package-private; callers outside the package use withNewlineDelimiter.
     */
    FileSource(String fileName) {
        this.fileName = fileName;
    }

    public static VoltStreamSource<String> withNewlineDelimiter(String fileName) {
        return new FileSource(fileName);
    }

    @Override
    public void configure(ExecutionContext context) {
        int parallelism = context.execution().parallelism();
        if (parallelism != 1) {
            throw new IllegalArgumentException("File source requires parallelism of 1 but was: " + parallelism);
        }
        try {
            // FileReader decodes with the platform default charset, and a missing file surfaces as
            // UncheckedIOException.
            this.reader = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void process(long batchId, Consumer<String> consumer, ExecutionContext context) {
        try {

            // readLine strips the \n, \r or \r\n terminator. An empty line yields an empty string,
            // which is still passed on; only null marks the end of the file.
            String output = reader.readLine();
            if (output != null) {
                consumer.consume(output);
            } else {
                context.execution().cancel();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void destroy(ExecutionContext context) {
        try {
            // configure opens a new reader each time, so each one is closed here.
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
