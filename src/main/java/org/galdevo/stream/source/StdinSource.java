/*
 * Reads standard input one line per call and passes each line to the pipeline consumer as a string
 * item. Each process call reads at most one line, and end of input or a read failure cancels the
 * whole execution. The reader and writer come from the system console when one exists, otherwise
 * from System.in and System.out.
 */
package org.galdevo.stream.source;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class StdinSource implements VoltStreamSource<String> {

    private final BufferedReader reader;
    private final PrintWriter writer;

    /**
     * Package-private, so code in this package can supply its own reader and writer.
     */
    StdinSource(BufferedReader reader, PrintWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public StdinSource() {
        // System.console() returns null when no interactive terminal is attached, as when input is
        // piped.
        final Console maybeConsole = System.console();
        if (maybeConsole != null) {
            this.reader = new BufferedReader(maybeConsole.reader());
            this.writer = maybeConsole.writer();
        } else {
            this.reader = new BufferedReader(new InputStreamReader(System.in));
            this.writer = new PrintWriter(System.out);
        }
    }

    @Override
    public void process(long batchId, Consumer<String> consumer, ExecutionContext context) {
        try {
            // Blocks until a full line or end of input arrives; returns null at end of input.
            final String output = this.reader.readLine();
            if (output != null) {
                writer.println();
                consumer.consume(output);
            } else {
                // end of input stops the execution
                context.execution().cancel();
            }
        } catch (RuntimeException | IOException e) {
            // Errors cancel the execution instead of propagating from process.
            context.execution().cancel();
        }
    }
}
