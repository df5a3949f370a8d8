package org.galdevo.stream.api.pipeline;

import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;

/**
 * This is a builder to make {@link ExceptionHandler}
 *
 */
public interface ExceptionHandlerBuilder {

    /**
     * Adds an {@link ExceptionHandler} to the streaming computation.
     * @param handler - an instance of {@link ExceptionHandler}
     * @return the object reference
     */
    ExceptionHandlerBuilder setExceptionHandler(ExceptionHandler handler);

    /**
     * Adds a {@link Consumer} as a named sink. In case an exception happens between the parent 
     * computation, it will disrupt the data flow to downstream consumers. After the exceptional 
     * event we can proceed the stream from the sink which is defined as part 
     * of exception handler. In the simplest case, you can send the failing item to an sink and
     * proceed with computation. 
     * @param sinkName is the name for the sink
     * @param sink is an instance of {@link Consumer} where it takes in instance of those data-type
     *        that would have been sent to the downstream computation without the exception.
     * @return the object reference
     */
    default <T> ExceptionHandlerBuilder addNamedSink(String sinkName, Consumer<T> sink) {
        // The cast selects the VoltStreamSink overload; without it the lambda would be ambiguous
        // between the VoltStreamSink and VoltStreamSinkConfigurator overloads. The wrapper drops
        // the ExecutionContext, so a plain Consumer never sees it.
        return addNamedSink(sinkName, (VoltStreamSink<T>) ((input, context) -> sink.accept(input)));
    }

    /**
     * Adds a {@link VoltStreamSink} as a named sink. In case an exception happens between the parent 
     * computation, it will disrupt the data flow to downstream consumers. After the exceptional 
     * event we can proceed the stream from the sink which is defined as part 
     * of exception handler. In the simplest case, you can send the failing item to an sink and
     * proceed with computation. 
     * @param sinkName is the name for the sink
     * @param sink is an instance of {@link VoltStreamSink} where it takes in instance of those data-type
     *        that would have been sent to the downstream computation without the exception.
     * @return the object reference
     */
    <T> ExceptionHandlerBuilder addNamedSink(String sinkName, VoltStreamSink<T> sink);

    /**
     * Adds a configurable {@link VoltStreamSink} as a named sink. In case an exception happens between the parent 
     * computation, it will disrupt the data flow to downstream consumers. After the exceptional 
     * event we can proceed the stream from the sink which is defined as part 
     * of exception handler. In the simplest case, you can send the failing item to an sink and
     * proceed with computation. 
     * 
     * @param sinkName is the name for the sink
     * @param configurator is an instance of {@link VoltStreamSinkConfigurator} for a sink which takes in instance of
     *        those data-type that would have been sent to the downstream computation without the exception.
     * @return the object reference
     */
    <T> ExceptionHandlerBuilder addNamedSink(String sinkName, VoltStreamSinkConfigurator<T> configurator);

}
