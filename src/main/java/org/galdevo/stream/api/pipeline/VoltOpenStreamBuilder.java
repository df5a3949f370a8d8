package org.galdevo.stream.api.pipeline;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.extension.VoltDataEmitterConfigurator;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;

/**
 * Open or opened data stream based on definition of GaldeVo engaged stream operation.
 * User can process data or emit them to downstream users through configured entities.
 * 
 * @param <I>
 */
public interface VoltOpenStreamBuilder<I> {
    
    /**
     * Instructs the stream to process data to another stream based on user defined function.
     * 
     * @param function is an instance of {@link VoltStreamFunction} in which the input could result one or multiple
     *        outputs
     * @return the modifed stream builder
     */
    <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunction<? super I, O> function);

    /**
     * Instructs the stream to process data to another stream based on user defined function.
     * 
     * @param configurator is an instance of {@link VoltStreamFunctionConfigurator} in which the user can register 
     *        configurable resources which can leverage for processing user function.
     *        function is an instance of {@link VoltStreamFunction} in which the input could result one or multiple outputs
     * @return the modifed stream builder
     */
    <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunctionConfigurator<? super I, O> configurator);

    /**
     * This is a short path to a <b>stateless</b> transformation of data. A {@code null} result is dropped.
     *
     * @param function an instance of {@link Function} in which input could result at most one output
     * @return the modifed stream builder
     */
    default <O> VoltOpenStreamBuilder<O> processWith(Function<? super I, O> function) {
    	// Looked up on every call of this method, under the shared logger name "STREAM".
    	Logger LOG = LoggerFactory.getLogger("STREAM");
        // The Function is wrapped as a VoltStreamFunction that emits at most one output per input.
        // The ExecutionContext is ignored, so the function has to be stateless and independent of
        // the context.
        return processWith((input, consumer, context) -> {
            O result = function.apply(input);
            // A null result is dropped here and never reaches downstream. To forward nulls,
            // implement VoltStreamFunction directly.
            if (result != null) {
                consumer.consume(result);
            } else {
                LOG.debug("Function returned null, and the result has been ignored. If your intention was to pass a null to a next processor, then replace the function with a org.galdevo.stream.api.pipeline.VoltStreamFunction implementation.");
            }
        });
    }

    /**
     * This method instructs GaldeVo to terminate current stream and to deliver the response to specified {@link VoltDataEmitter}.
     * A Volt data emitter can be any external creator of a stream which can accept Volt stream data. The external to GaldeVo
     * knows about computation pipeline and uses {@link VoltDataStreamBuilder#emit(VoltDataTrigger)} to deliver data to them or to continue the job.
     * 
     * @param emitter is an instance of {@link VoltDataEmitter}
     * @return an instance of {@link VoltDataStreamBuilder}
     */
    <O, TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<O, TRIGGER> terminateWithEmitter(VoltDataEmitter<I, O, TRIGGER> emitter);

    /**
     * This method instructs GaldeVo to terminate current stream and to deliver the response to specified {@link VoltDataEmitter}.
     * A Volt data emitter can be any external creator of a stream which can accept Volt stream data. The external to GaldeVo
     * knows about computation pipeline and uses {@link VoltDataStreamBuilder#emit(VoltDataTrigger)} to deliver data to them or to continue the job.
     * 
     * @param configurator is an instance of {@link VoltDataEmitterConfigurator}
     * @return an instance of {@link VoltDataStreamBuilder}
     */
    <O, TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<O, TRIGGER> terminateWithEmitter(VoltDataEmitterConfigurator<? super I, O, TRIGGER> configurator);

    /**
     * Instructs the computation to process data batch by batch, and to emit the aggregate to downstream users.
     * Each invocation of emit aggregates all data batches which has been
     * consumed from start of construction of the builder or the previous invocation of its emit method.
     * 
     * <p><b>Stateful task</b> - Consequently, aggregation is preformed as a stateful operation which maintains all past
     * batches of data.
     * 
     * @param emitter is an instance of {@link VoltDataEmitter}, such as a {@link VoltWindow}
     * @return the data stream builder
     */
    <TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<VoltAggregate, TRIGGER> aggregateWithWindow(VoltDataEmitter<I, VoltAggregate, TRIGGER> emitter);

    /**
     * Instructs the computation to process data batch by batch, and to emit the aggregate to downstream users.
     * Each invocation of emit aggregates all data batches which has been
     * consumed from start of construction of the builder or the previous invocation of its emit method.
     * 
     * <p><b>Stateful task</b> - Consequently, aggregation is preformed as a stateful operation which maintains all past
     * batches of data.
     * 
     * @param configurator is an instance of {@link VoltDataEmitterConfigurator}
     * @return the data stream builder
     */
    <TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<VoltAggregate, TRIGGER> aggregateWithWindow(VoltDataEmitterConfigurator<? super I, VoltAggregate, TRIGGER> configurator);

    /**
     * This method instructs GaldeVo to terminate current stream and to deliver the response to specified
     * {@link java.util.function.Consumer}.
     * 
     * @param sink is the underlying stream sink which accepts final values produced from the stream data
     */
    default void terminateWithSink(java.util.function.Consumer<? super I> sink) {
        // The cast forces the VoltStreamSink overload, which avoids ambiguity with the
        // configurator overload. The Consumer receives only the item and never the context.
        terminateWithSink((VoltStreamSink<? super I>) ((item, context) -> sink.accept(item)));
    }

    /**
     * This method instructs GaldeVo to terminate current stream and to deliver the response to specified {@link VoltStreamSink}.
     * 
     * @param sink is the sink object which accepts final values produced from the stream data
     */
    void terminateWithSink(VoltStreamSink<? super I> sink);

    /**
     * This method instructs GaldeVo to terminate current stream and to deliver the response to specified {@link VoltStreamSink}.
     * 
     * @param configurator is an instance of {@link VoltStreamSinkConfigurator}
     */
    void terminateWithSink(VoltStreamSinkConfigurator<? super I> configurator);

}
