package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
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
    void fileEmitsALineABatchAndCancelsAtItsEnd(@TempDir Path dir) throws IOException {
        Path lines = Files.writeString(dir.resolve("lines.txt"), "one\ntwo\n");
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.file(lines.toString()))
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();
        assertEquals(List.of("one"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertFalse(environment.stageHadBeenCancelled());

        Path empty = Files.createFile(dir.resolve("empty.txt"));
        TestVoltEnvironment atEnd = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.file(empty.toString()))
                .terminateWithSink(Sinks.blackhole()));
        atEnd.execute();
        assertTrue(atEnd.stageHadBeenCancelled());
    }

    @Test
    void generateCountsAcrossBatchesAndCancelsAfterTheBatchReachingTheLimit() {
        AtomicInteger next = new AtomicInteger();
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
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.generateAtRate(1000, index -> "event" + index).withMaxEventCount(3))
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();

        assertEquals(List.of("event0", "event1", "event2"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertTrue(environment.stageHadBeenCancelled());
    }

    @Test
    void appendableReplaysWhatWasAppendedUntilCommitted() {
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

        assertEquals(List.of("first", "second", "third"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }
}
