package org.galdevo.stream.sink;

import java.io.Console;
import java.io.PrintWriter;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * A Sink which takes the string of incoming records and prints them into terminal.
 */
public class StdoutSink implements VoltStreamSink<CharSequence> {

    private final PrintWriter console;

    public StdoutSink() {
        // System.console() is null when there is no terminal, such as with redirected output, so
        // stdout is used then.
        Console maybeConsole = System.console();
        if (maybeConsole != null) {
            this.console = maybeConsole.writer();
        } else {
            this.console = new PrintWriter(System.out);
        }
    }

    @Override
    public CommitResult commit(long batchId, ExecutionContext context) {
        console.flush();
        return CommitResult.COMMITTED;
    }

    @Override
    public void consume(CharSequence output, ExecutionContext context) {
        // Each item is printed on a line of its own.
        console.append(output).println();
        // Flushing each item shows it at once, so the flush in commit has nothing left to write.
        console.flush();
    }
}
