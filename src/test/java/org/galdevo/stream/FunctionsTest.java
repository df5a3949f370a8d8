/*
 * Runs two library functions inside small pipelines and reads their results through the test
 * environment. BatchAccumulator folds a whole batch into one running value. CancelingFunction
 * folds items into a sum, passes each item on, and cancels the stage once that sum reaches its
 * threshold.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.galdevo.stream.api.Functions;
import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.function.BatchAccumulator;
import org.galdevo.stream.function.CancelingFunction;
import org.junit.jupiter.api.Test;

/**
 * J10: the library's functions in a pipeline.
 */
class FunctionsTest {

    @Test
    void batchAccumulatorEmitsTheRunningValueAfterEachBatch() {
        // Starts from 0 and folds each item with Integer::sum.
        BatchAccumulator<Integer, Integer> sum = new BatchAccumulator<>(0, Integer::sum);
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection(1, 2, 3))
                .processWith(Functions.<Integer>identity())
                .processWith(sum)
                .terminateWithSink(Sinks.blackhole()));
        environment.execute();

        // A single value, 1 + 2 + 3 = 6, comes out after the batch rather than one value per item.
        assertEquals(List.of(6), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }

    @Test
    void cancelingFunctionCancelsOnceTheThresholdIsReachedAndPassesEveryItem() {
        // With start 0, threshold 5 and fold Integer::sum, this generated source leaves the stage
        // uncancelled.
        TestVoltEnvironment below = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.generate(() -> 1, 2, Integer.MAX_VALUE))
                .processWith(new CancelingFunction<Integer, Integer>(0, 5, Integer::sum))
                .terminateWithSink(Sinks.blackhole()));
        below.execute();
        assertFalse(below.stageHadBeenCancelled());

        TestVoltEnvironment reached = TestVoltEnvironment.get(stream -> stream
                .consumeFromSource(Sources.collection(2, 3, 4))
                .processWith(new CancelingFunction<Integer, Integer>(0, 5, Integer::sum))
                .terminateWithSink(Sinks.blackhole()));
        // The running sum goes 2, 5, 9 and passes the threshold, yet all three items still reach
        // the sink.
        reached.execute();
        assertTrue(reached.stageHadBeenCancelled());
        assertEquals(List.of(2, 3, 4), reached.getEmittedValuesFor(TestVoltEnvironment.SINK));
    }
}
