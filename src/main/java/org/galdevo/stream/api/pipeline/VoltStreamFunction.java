package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.Operator;

/**
 * Data containers for streaming functions. Use this to instantiate parameterized functions.
 *
 * @param <I> - input type
 * @param <O> - output type
 */

@FunctionalInterface
public interface VoltStreamFunction<I, O> extends Operator {

    /**
     * Initialize the function context.
     * @param consumer
     */
    default public void initialize(Consumer<O> consumer) {
    	
    }

    /**
     * Called when the next batch starts.
     * @param batchId
     */
    default public void nextBatchStarts(long batchId) {
    	
    }

    /**
     * Perform transformation on an input to produce zero (filter) or more data outputs.
     * 
     * @param input is the data in the input element of a stream
     * @param consumer is an instance of {@link Consumer} which is responsible to make data
     *        available to downstream functions. Use the {@link Consumer#consume} to apply
     *        your passing output logic at the sink.
     * @param context is the {@link ExecutionContext} instance which is unique per job   
     */
    public abstract void process(I input, Consumer<O> consumer, ExecutionContext context);

    /**
     * Process all data that have been sent to this operator for a given {@code batchId}. This
     * does not guarantee processing completion of all previous and dependent operations 
     * @param batchId
     */
    default public void batchProcessed(long batchId) {
    	
    }

    /**
     * Marks functions as FUNCTION operators; only overrides change this.
     */
    @Override
    default public Type getType() {
        return Type.FUNCTION;
    }
}
