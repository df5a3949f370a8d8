/*
 * Runs each built-in sink on the two items "a" and "b" from a collection source through
 * TestVoltEnvironment. Each test then checks what the sink printed, wrote, kept or counted. The
 * assertions read the results right after execute returns.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.sink.IterableSink;
import org.galdevo.stream.sink.MemorySink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J3: the built-in sinks, each run through TestVoltEnvironment.
 */
class BuiltInSinksTest {

    /**
     * Shared by the tests that only need to change the sink.
     */
    private static void run(VoltStreamSink<String> sink) {
        TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection("a", "b"))
                .terminateWithSink(sink)).execute();
    }

    @Test
    void stdoutPrintsAnItemALine() {
        // System.out is replaced with an auto-flushing capture and restored in finally, so a
        // failing run does not leave it redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            TestVoltEnvironment.get(stream -> stream
                    .consumeFromSource(Sources.collection("a", "b"))
                    .terminateWithSink(Sinks.stdout())).execute();
        } finally {
            System.setOut(out);
        }
        // One line per item, using the platform line separator.
        assertEquals("a" + System.lineSeparator() + "b" + System.lineSeparator(), captured.toString());
    }

    @Test
    void directoryAndSingleFileAreWrittenAndCommitted(@TempDir Path dir) throws IOException {
        // The directory sink writes into a file inside the directory, and its first file is read
        // back.
        Path directory = dir.resolve("out");
        run(Sinks.directory(directory.toString()));
        try (Stream<Path> files = Files.list(directory)) {
            Path written = files.findFirst().orElseThrow();
            assertEquals(List.of("a", "b"), Files.readAllLines(written));
        }

        Path single = dir.resolve("single.txt");
        // The second run on the same file appends to it, as the four expected lines show, rather
        // than replacing it.
        run(Sinks.file(single.toString()));
        run(Sinks.file(single.toString()));
        assertEquals(List.of("a", "b", "a", "b"), Files.readAllLines(single));
    }

    @Test
    void memoryIterableAndConsumeKeepTheItems() {
        MemorySink<String> memory = Sinks.collection();
        run(memory);
        assertEquals(List.of("a", "b"), memory.copy());

        IterableSink<String> iterable = new IterableSink<>();
        run(iterable);
        assertEquals(List.of("a", "b"), iterable.copy());

        List<String> consumed = new ArrayList<>();
        run(Sinks.consume(consumed::add));
        assertEquals(List.of("a", "b"), consumed);
    }

    @Test
    void blackholeCountsWhatItCollects() {
        // tags() returns a new builder on each call, so the sink can build its tags each time it
        // counts.
        Observer observer = mock(Observer.class);
        when(observer.tags()).thenAnswer(invocation -> new Tags.Builder());
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection("a", "b"))
                .terminateWithSink(Sinks.blackhole()));
        // The observer must be installed before execute so the sink records into it.
        environment.getExecutionContextStubbing().useObserver(observer);
        environment.execute();

        // One increment per collected item, tagged with the sink name "BlackholeSink", so two for
        // "a" and "b".
        verify(observer, times(2)).increment(BaseMetric.COLLECTED, new Tags.Builder().with(BaseTag.SINK, "BlackholeSink").create());
    }
}
