package org.galdevo.stream.function;

import java.util.function.BiFunction;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;

/**
 * A stream function that accumulates values and cancels the execution when a threshold is reached.
 *
 * @param <I> the input type
 * @param <A> the accumulator type (must be comparable with itself)
 */
public class CancelingFunction<I, A extends Comparable<A>> implements VoltStreamFunction<I, I> {
    /**
     * The accumulator is never reset, so after the threshold is passed every later input still
     * finds it at or over the threshold.
     */
    private final BiFunction<A, I, A> accumulatorFunction;
    private final A threshold;
    private A accumulator;

    /**
     * Creates a new canceling function.
     *
     * @param accumulator         the initial accumulator value
     * @param threshold           the threshold value that triggers cancellation when reached
     * @param accumulatorFunction the function used to update the accumulator
     */
    public CancelingFunction(final A accumulator,
                             final A threshold,
                             final BiFunction<A, I, A> accumulatorFunction) {
        this.accumulator = accumulator;
        this.accumulatorFunction = accumulatorFunction;
        this.threshold = threshold;
    }

    /**
     * The input is always forwarded even after cancelling, so the element that crosses the
     * threshold still reaches downstream.
     */
    @Override
    public void process(final I input,
                        final Consumer<I> consumer,
                        final ExecutionContext context) {
        // Update the accumulator with the new input value
        accumulator = accumulatorFunction.apply(accumulator, input);

        // Check if we've reached the threshold and the execution isn't already canceled
        if (accumulator.compareTo(threshold) >= 0 && !context.execution().isCanceled()) {
            // The isCanceled check keeps cancel from being called again for every input that
            // follows while the total stays at or above the threshold.
            context.execution().cancel();
        }

        // Always pass through the input value
        consumer.consume(input);
    }
}
