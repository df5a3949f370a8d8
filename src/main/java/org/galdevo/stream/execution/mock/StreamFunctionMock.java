/*
 * Wraps a Mockito mock of VoltStreamFunction in a stubbing helper whose methods make the mock
 * behave like a working function. The factories either create the mock or take an existing one.
 * The input and output classes serve only to fix the generic parameters and are never checked at
 * runtime. process stubs the mock to map each input and pass the result to the consumer. Each step
 * returns a helper over the same mock, retyped to the new input or output type.
 */
package org.galdevo.stream.execution.mock;

import java.util.Objects;
import java.util.function.Function;

import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;

/**
 * Volt AK function utilities for tests
 */
public interface StreamFunctionMock {

    @SuppressWarnings("unchecked")
    static StreamFunctionStubbing<Object, Object, VoltStreamFunction<Object, Object>>
    given(
        VoltStreamFunction<?, ?> function
    ) {
        // Without class arguments both type parameters become Object.
        return new StreamFunctionStubbing<>((VoltStreamFunction<Object, Object>) function, Object.class, Object.class);
    }

    @SuppressWarnings("unchecked")
    static <I, O> StreamFunctionStubbing<I, O, VoltStreamFunction<I, O>>
    given(
        VoltStreamFunction<?, ?> function, Class<I> inputType, Class<O> outputType
    ) {
        return new StreamFunctionStubbing<>((VoltStreamFunction<I, O>) function, inputType, outputType);
    }

    static StreamFunctionStubbing<Object, Object, VoltStreamFunction<Object, Object>>
    create() {
        VoltStreamFunction<?, ?> mock = Mockito.mock(VoltStreamFunction.class);
        return given(mock);
    }

    static <I, O> StreamFunctionStubbing<I, O, VoltStreamFunction<I, O>>
    create(Class<I> inputType, Class<O> outputType) {
        VoltStreamFunction<?, ?> mock = Mockito.mock(VoltStreamFunction.class);
        return given(mock, inputType, outputType);
    }

    class StreamFunctionStubbing<I, O, F extends VoltStreamFunction<I, O>> {

        private final VoltStreamFunction<I, O> function;

        /**
         * Wraps the given {@link VoltStreamFunction}, letting its {@code getType()} call the real method.
         */
        @SuppressWarnings("unchecked")
        StreamFunctionStubbing(F function, Class<I> inputType, Class<O> outputType) {
            this.function = function;
            // Makes getType run the real implementation instead of returning the mock's default
            // answer.
            Mockito.doCallRealMethod().when(function).getType();
        }

        StreamFunctionStubbing(VoltStreamFunction<I, O> function) {
            this.function = function;
            Mockito.doCallRealMethod().when(function).getType();
        }

        @SuppressWarnings("unchecked")
        public <C> StreamFunctionStubbing<C, O, VoltStreamFunction<C, O>>
        accepts(Class<C> clazz) {
            // The returned helper wraps the same mock with no new stubbing, and clazz only sets
            // the new input type.
            return new StreamFunctionStubbing<>((VoltStreamFunction<C, O>)function);
        }

        @SuppressWarnings("unchecked")
        public <P> StreamFunctionStubbing<I, P, VoltStreamFunction<I, P>>
        process(Function<I, P> mapper) {
            // The batch lifecycle calls run the real implementations, so only process itself is
            // replaced.
            Mockito.doCallRealMethod().when(function).nextBatchStarts(ArgumentMatchers.anyLong());
            Mockito.doCallRealMethod().when(function).batchProcessed(ArgumentMatchers.anyLong());
            // With process(s -> s.length()), calling process("abc", consumer, context) makes
            // consumer.consume(3). Calls passing any null argument do not match the notNull
            // matchers and fall back to the mock's default behaviour.
            Mockito.doAnswer(invocation -> {
                I input = Objects.requireNonNull(invocation.getArgument(0), "Value cannot be null");
                Consumer<P> consumer = Objects.requireNonNull(invocation.getArgument(1), "Consumer cannot be null");
                ExecutionContext context = invocation.getArgument(2);
                Objects.requireNonNull(context, "Context cannot be null");
                P output = mapper.apply(input);
                consumer.consume(output);
                return null;
            }).when(function).process(ArgumentMatchers.notNull(), ArgumentMatchers.notNull(), ArgumentMatchers.notNull());
            // Retypes the output to P; the constructor stubs getType again on the same mock.
            return new StreamFunctionStubbing<>((VoltStreamFunction<I, P>)function);
        }

        public StreamFunctionStubbing<I, O, F> onProcessThrow(Throwable boom) {
            // In Mockito a later process stubbing with the same matchers replaces this one, so the
            // throw holds only until process is stubbed again.
            Mockito.doThrow(boom).when(function).process(
                ArgumentMatchers.notNull(), ArgumentMatchers.notNull(), ArgumentMatchers.notNull()
            );
            return this;
        }

        public VoltStreamFunction<I, O> getFunction() {
            return function;
        }
    }
}
