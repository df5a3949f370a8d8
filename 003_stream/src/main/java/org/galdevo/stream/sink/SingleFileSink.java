/*
 * Appends string elements as UTF-8 lines to one fixed file path and makes each commit durable.
 * configure refuses any parallelism other than 1, so one instance owns the file. It then opens the
 * file in append mode and keeps both its channel and a buffered writer over the same stream.
 * consume buffers a line, commit flushes the writer and forces the file content to storage, and
 * destroy closes the writer, which also closes the stream and channel underneath.
 */
package org.galdevo.stream.sink;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class SingleFileSink implements VoltStreamSink<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger("FILE_SINK");
    private final String path;
    private FileChannel channel;
    private BufferedWriter writer;

    public SingleFileSink(String path) {
        this.path = path;
    }

    @Override
    public void configure(ExecutionContext context) {
        int parallelism = context.execution().parallelism();
        if (parallelism != 1) {
            throw new IllegalArgumentException("Single file sink requires parallelism of 1 but was: " + parallelism);
        }
        try {
            // Append mode keeps the file's earlier content, so a rerun adds its lines after it.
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
            // Passing false forces the file content but not necessarily metadata such as the
            // modification time. Any failure here is returned as a CommitResult instead of being
            // thrown.
            channel.force(false);
            return CommitResult.COMMITTED;
        } catch (IOException e) {
            return CommitResult.fromException(e);
        }
    }

    @Override
    public void destroy(ExecutionContext context) {
        try {
            writer.close();
        } catch (IOException e) {
            LOGGER.error("Failed to close file because of {}", e.toString());
        }
    }
}
