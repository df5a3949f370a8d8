/*
 * Exercises the built-in sources by wiring each one into a single pipeline that ends in a
 * blackhole sink, running it through the test environment, and checking what reached the sink and
 * whether the source stage was cancelled. The collection and bounded rate-generator cases finish
 * in one execute. The file, counting-generator and small-batch cases emit across several runs, so
 * those tests call execute repeatedly and check cancellation between runs. The file test also
 * confirms, through the process descriptor table, that the source released its file once it
 * reached the end.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.api.util.RateLimitedGeneratorSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.source.AppendPoint;
import org.galdevo.stream.source.AppendableSourceConfiguratorBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J2: the built-in sources, each run through TestVoltEnvironment.
 */
class BuiltInSourcesTest {

    @Test
    void collectionEmitsEveryElementInOneBatchThenCancels() {
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection("a", "b", "c"))
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();

        assertEquals(List.of("a", "b", "c"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertTrue(environment.stageHadBeenCancelled());
    }

    @Test
    void fileEmitsALineARunAndCancelsAtItsEnd(@TempDir Path dir) throws IOException {
        // The second line is empty, so the expected output includes "": blank lines are emitted as
        // empty strings and are not skipped.
        Path lines = Files.writeString(dir.resolve("lines.txt"), "first line\n\nthird\nlast\n");
        VoltStreamSource<String> file = Sources.file(lines.toString());
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(file)
                .terminateWithSink(Sinks.blackhole()));
        // The test name expects one line per run, so four lines plus reaching the end take several
        // runs. The cap of ten stops a source that never cancels from looping forever, and the
        // assertions below then fail.
        for (int run = 0; run < 10 && !environment.stageHadBeenCancelled(); run++) {
            environment.execute();
        }

        assertEquals(List.of("first line", "", "third", "last"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertTrue(environment.stageHadBeenCancelled());
        // toRealPath resolves links in the temp directory path so that it matches the absolute
        // targets that the descriptor links point to.
        assertFalse(isOpen(lines.toRealPath()));
    }

    /**
     * Walks /proc/self/fd, which exists only on Linux, and reports whether any descriptor of this
     * process links to the given path. The caller must pass a resolved real path, because the
     * comparison is a plain equals.
     */
    private static boolean isOpen(Path file) throws IOException {
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // A descriptor can close between the listing and this read, including the one
                    // the directory stream itself uses. Such a read fails with IOException, which
                    // is ignored so the search goes on.
                    if (Files.readSymbolicLink(descriptor).equals(file)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    void generateCountsAcrossBatchesAndCancelsAfterTheBatchReachingTheLimit() {
        AtomicInteger next = new AtomicInteger();
        // The assertions below show two values per run. The first run emits 0 and 1, which is
        // below the limit of 3, so the stage stays active. The second run emits 2 and 3 and
        // reaches the limit, so it is emitted whole and then cancelled, giving four values in
        // total.
        VoltStreamSource<Integer> generator = Sources.generate(next::getAndIncrement, 2, 3);
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(generator)
                .terminateWithSink(Sinks.blackhole()));

        environment.execute();
        assertFalse(environment.stageHadBeenCancelled());
        environment.execute();
        assertTrue(environment.stageHadBeenCancelled());
        assertEquals(List.of(0, 1, 2, 3), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }

    @Test
    void rateLimitedGeneratorStopsAtItsMaximumCount() {
        // At 1000 per second with a maximum of 3, all three events come out in one run, after
        // which the stage is cancelled.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.generateAtRate(1000, index -> "event" + index).withMaxEventCount(3))
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();

        assertEquals(List.of("event0", "event1", "event2"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertTrue(environment.stageHadBeenCancelled());
    }

    @Test
    void rateLimitedGeneratorEmitsItsLastEventWhenABatchEndsJustBeforeIt() {
        // The very high rate keeps throttling from limiting the first run. Four events per batch
        // with a maximum of five means the first run yields f0 to f3 and stays active. The second
        // run has only f4 left, emits it and cancels.
        VoltStreamSource<String> generator = new RateLimitedGeneratorSource<>(Sources
                .generateAtRate(1_000_000, index -> "f" + index).withEventsPerBatch(4).withMaxEventCount(5).build());
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(generator)
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();
        assertFalse(environment.stageHadBeenCancelled());
        environment.execute();

        assertEquals(List.of("f0", "f1", "f2", "f3", "f4"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertTrue(environment.stageHadBeenCancelled());
    }

    @Test
    void appendableReplaysWhatWasAppendedUntilCommitted() {
        // Items emitted into the point before an execute are picked up by that run. The list
        // overload appends several items at once.
        AppendPoint<String> point = AppendPoint.createThreadLocal();
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(AppendableSourceConfiguratorBuilder.<String>builder()
                        .withAppendPointName("orders")
                        .withAppendPoint(point))
                .terminateWithSink(Sinks.blackhole()));

        point.emit("first");
        environment.execute();
        point.emit(List.of("second", "third"));
        environment.execute();

        // "first" is expected only once, so the second run does not hand it to the sink again
        // after the first run.
        assertEquals(List.of("first", "second", "third"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }
}
