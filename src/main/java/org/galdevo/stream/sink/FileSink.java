package org.galdevo.stream.sink;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.Function;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * Data sink that writes received values into files located under the
 * provided directory.
 *
 * @param <T> type of data being written
 */
public class FileSink<T> implements VoltStreamSink<T> {

    /**
     * Each record is encoded and followed by the delimiter, so the file also ends with one
     * delimiter.
     */
    private final Function<T, byte[]> encoder;
    private final byte[] delimiter;
    private final Path dirPath;
    /**
     * Stays null until configure runs; consume and commit assume it has been set.
     */
    private BufferedOutputStream bos;

    public FileSink(FileSinkConfig<T> config) {
        this(config.dirPath(), config.delimiter(), config.encoder());
    }

    /**
     * Creates sink that will output data to a text file in the provided directory.
     * All records will be printed using `toString()` in the `Charset.defaultCharset()` encoding.
     * Newline will be added after each record.
     *
     * @param directoryPath should be an absolute local path
     */
    public FileSink(String directoryPath) {
        // Defaults to the platform line separator and toString in the default charset; the
        // delimiter itself is always UTF-8.
        this(directoryPath, System.lineSeparator(), input -> input.toString().getBytes(Charset.defaultCharset()));
    }

    /**
     * Creates sink that will output data to a file in the provided directory.
     *
     * @param directoryPath absolute local path to a directory
     * @param delimiter delimiter added between data records
     * @param encoder function that will be used to convert a record to bytes
     */
    public FileSink(String directoryPath, String delimiter, Function<T, byte[]> encoder) {
        this(Paths.get(directoryPath), delimiter, encoder);
    }

    private FileSink(Path dirPath, String delimiter, Function<T, byte[]> encoder) {
        this.dirPath = dirPath;
        // Encoded once here so consume writes the same bytes for every record.
        this.delimiter = delimiter.getBytes(StandardCharsets.UTF_8);
        this.encoder = encoder;
    }

    @Override
    public void configure(ExecutionContext context) {
        // A random UUID name gives each worker its own file, so several instances can share one
        // directory.
        String fileName = UUID.randomUUID().toString();
        // Only the last directory level is created; a missing parent makes createFile below throw.
        createDirectory();
        Path sinkFilePath = dirPath.resolve(fileName);
        try {
            // createFile fails if the name already exists, so no existing file is ever
            // overwritten.
            Files.createFile(sinkFilePath);
            File file = sinkFilePath.toFile();
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
        } catch (IOException e) {
            throw new IllegalStateException("Could not create "+dirPath+" for write.", e);
        }
    }

    private void createDirectory() {
        try {
            // Any IOException is ignored, including ones other than an existing directory; the
            // real failure shows in createFile.
            Files.createDirectory(dirPath);
        } catch (IOException e) {
            // ignore, already exists
        }
    }

    @Override
    public void consume(T output, ExecutionContext context) {
        try {
            byte[] bytes = encoder.apply(output);
            // Writes go to the buffer and reach the file only on flush, commit or close.
            bos.write(bytes);
            bos.write(delimiter);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CommitResult commit(long batchId, ExecutionContext context) {
        try {
            // Flushing hands the bytes to the OS without an fsync, so a crash can lose committed
            // data.
            bos.flush();
            return CommitResult.COMMITTED;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy(ExecutionContext context) {
        try {
            // Null when configure failed or never ran; close errors are swallowed.
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) { }
    }
}
