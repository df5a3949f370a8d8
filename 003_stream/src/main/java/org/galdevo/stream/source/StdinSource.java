/*
 * Reads standard input one line per batch, passes each line to the consumer, and cancels execution
 * when input ends.
 */
package org.galdevo.stream.source;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class StdinSource implements VoltStreamSource<String> {

    private final BufferedReader reader;

    public StdinSource() {
          // The reader is opened at construction, so no configure step is needed; it decodes with
          // the platform default charset.
          reader = new BufferedReader(new InputStreamReader(System.in));
    }

    @Override
    public void process(long batchId, Consumer<String> consumer, ExecutionContext context) {
        try {
            String output = reader.readLine();
            if (output != null) {
                consumer.consume(output);
            } else {
                context.execution().cancel();
            }
        } catch (IOException e) {
            // I/O failures are wrapped in an unchecked exception and reach the caller of process.
            throw new RuntimeException(e);
        }
    }

}
