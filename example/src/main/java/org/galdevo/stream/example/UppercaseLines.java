package org.galdevo.stream.example;

import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;

/**
 * Reads lines from standard input and prints each one in upper case.
 */
public class UppercaseLines {

    public static void main(String[] args) {
        // Made once, so each run goes on reading where the last one stopped.
        VoltStreamSource<String> lines = Sources.stdin();
        // The loop checks for cancellation before each run, so no execute call follows the run in
        // which the source cancelled.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(lines)
                .processWith(line -> line.toUpperCase())
                .terminateWithSink(Sinks.stdout()));
        // Each run takes one line; the source cancels the stage at the end of the input.
        while (!environment.stageHadBeenCancelled()) {
            environment.execute();
        }
    }
}
