package org.galdevo.stream.source;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

/**
 * Emits one line of a text file per process call and cancels the execution once it reaches end of
 * file.
 */
public class FileSource implements VoltStreamSource<String> {

  private final String fileName;

  private BufferedReader reader;

  public FileSource(FileSourceConfig config) {
    this(config.path());
  }

  FileSource(String fileName) {
    this.fileName = fileName;
  }

  public static VoltStreamSource<String> withNewlineDelimiter(String fileName){
    return new FileSource(fileName);
  }

  @Override
  public void configure(ExecutionContext context) {
    // A single reader cannot be shared across workers, so any parallelism other than 1 is
    // rejected.
    int parallelism = context.execution().parallelism();
    if(parallelism != 1) {
      throw new IllegalArgumentException("File source requires parallelism of 1 but was: " + parallelism);
    }
    try {
      // FileReader decodes with the platform default charset. The file is opened once, so a
      // later run goes on from the line where the last one stopped.
      if (reader == null) {
        reader = new BufferedReader(new FileReader(fileName));
      }
    } catch (FileNotFoundException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void process(long batchId, Consumer<String> consumer, ExecutionContext context) {
    try {
      // Reads at most one line per batch; null means end of file.
      String output = reader.readLine();
      if (output != null) {
        consumer.consume(output);
      } else {
        // Cancels at end of file so the pipeline stops instead of polling forever.
        context.execution().cancel();
      }
    } catch (IOException e){
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void destroy(ExecutionContext context) {
    try {
      // The file stays open between runs, which go on from the line where the last one stopped,
      // until the execution is cancelled: at end of file or earlier.
      if (reader != null && context.execution().isCanceled()) {
        reader.close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
