/*
 * Appends each string item, followed by the platform line separator, to one local file in UTF-8,
 * and syncs the file on commit. configure must run first: it requires parallelism 1 and opens the
 * file in append mode, creating it if absent. commit flushes the writer and forces the channel;
 * destroy closes the writer.
 */
package org.galdevo.stream.sink;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * Sink that appends each item as a line to a single file and syncs it on commit.
 *
 */
public class SingleFileSink implements VoltStreamSink<String> {
    private final String path;
    /**
     * Taken from the same FileOutputStream the writer wraps, so force() covers only bytes the
     * writer has already flushed.
     */
    private FileChannel channel;
    private BufferedWriter writer;

    public SingleFileSink(SingleFileSinkConfig config) {
        this.path = config.path();
    }

    @Override
    public void configure(ExecutionContext context) {
        int parallelism = context.execution().parallelism();
        // Any value other than exactly 1, including 0, fails configuration before the file is
        // opened.
        if (parallelism != 1) {
            throw new IllegalArgumentException("Single file sink requires parallelism of 1 but was: "+parallelism);
        }
        try {
            FileOutputStream fos = new FileOutputStream(path, true);
            channel = fos.getChannel();
            writer = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Failed to open file channel", e);
        }
    }

    @Override
    public void consume(String output, ExecutionContext context) {
        try {
            writer.write(output);
            writer.newLine();
        } catch (IOException e) {
            throw new RuntimeException("Failed to write data to file", e);
        }
    }

    @Override
    public CommitResult commit(long batchId, ExecutionContext context) {
        try {
            writer.flush();
            // force(false) syncs file content but not necessarily metadata. It must follow flush,
            // since characters still buffered in the writer have not reached the channel.
            channel.force(false);
            return CommitResult.COMMITTED;
        } catch (IOException e) {
            // An I/O failure here is returned as a commit result instead of thrown, unlike in
            // consume and configure.
            return CommitResult.fromException(e);
        }
    }

    @Override
    public void destroy(ExecutionContext context) {
        try {
            writer.close();
        } catch (IOException e) { }
    }
}
