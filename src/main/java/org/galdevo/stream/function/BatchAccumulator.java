/*
 * Folds every input into one running value and hands that value to the consumer given at
 * initialize each time a batch completes, so output is per batch rather than per input.
 */
package org.galdevo.stream.function;

import java.util.function.BiFunction;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;

public class BatchAccumulator<I, O> implements VoltStreamFunction<I, O> {
    private final BiFunction<O, I, O> accumulatorFunction;
    private O accumulator;
    private Consumer<O> consumer;

    public BatchAccumulator(final O accumulator,
                            final BiFunction<O, I, O> accumulatorFunction) {
        this.accumulator = accumulator;
        this.accumulatorFunction = accumulatorFunction;
    }

    @Override
    public void initialize(Consumer<O> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void process(final I input, final Consumer<O> consumer, final ExecutionContext context) {
        // The consumer argument is not used here. The running value is never reset, so each batch
        // emission also carries the inputs from earlier batches.
        accumulator = accumulatorFunction.apply(accumulator, input);
    }

    @Override
    public void batchProcessed(long batchId) {
        // Depends on initialize having set the consumer first.
        consumer.consume(accumulator);
    }
}
