/*
 * Writes each element as one line to a new, randomly named file inside a given directory. The
 * constructors fix the directory, line terminator and element encoder. configure creates the
 * directory if needed and opens a buffered stream to a fresh file, so it must run before consume
 * or commit. consume appends the encoded bytes plus the terminator to the buffer, commit flushes
 * the buffer to the file, and destroy closes the stream.
 */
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
import org.galdevo.stream.execution.Property;

public class FileSink<T> implements VoltStreamSink<T> {

    private final Function<T, byte[]> encoder;
    private final String lineTerminator;
    private final Path dirPath;
    /**
     * Stays null until configure runs, so calling consume or commit before that throws
     * NullPointerException.
     */
    private BufferedOutputStream bos;

    public FileSink(String directoryPath) {
        // By default each element is encoded with its toString in the platform charset, and each
        // line ends with the system line separator.
        this(directoryPath, System.lineSeparator(), input -> input.toString().getBytes(Charset.defaultCharset()));
    }

    public FileSink(String directoryPath, String lineTerminator, Function<T, byte[]> encoder) {
        this.dirPath = Paths.get(Property.extractSafe(directoryPath));
        this.lineTerminator = lineTerminator;
        this.encoder = encoder;
    }

    @Override
    public void configure(ExecutionContext context) {
        // A random UUID name gives each configured instance its own file, so several instances can
        // write into one directory.
        String fileName = UUID.randomUUID().toString();
        createDirectory();
        Path sinkFilePath = dirPath.resolve(fileName);
        try {
            Files.createFile(sinkFilePath);
            File file = sinkFilePath.toFile();
            final FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
        } catch (IOException e) {
            throw new IllegalStateException("Could not create " + dirPath + " for write.", e);
        }
    }

    private void createDirectory() {
        try {
            // Any IOException is ignored here, including the one for an existing directory. A
            // missing parent directory then shows up in configure, when createFile fails and is
            // rethrown as IllegalStateException.
            Files.createDirectory(this.dirPath);
        } catch (IOException e) {
            // don't propagate exception, already exists.
        }
    }

    @Override
    public void consume(final T output, ExecutionContext context) {
        try {
            byte[] bytes = encoder.apply(output);
            bos.write(bytes);
            bos.write(lineTerminator.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CommitResult commit(final long batchId, ExecutionContext context) {
        try {
            bos.flush();
            return CommitResult.COMMITTED;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void destroy(ExecutionContext context) {
        try {
            // Writes what is still buffered and releases the file.
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
