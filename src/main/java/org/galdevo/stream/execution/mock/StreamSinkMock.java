/*
 * Builds Mockito mocks of a sink operator and stubs their calls through a fluent helper. The
 * factory methods create or wrap a mock and pass it to SinkStubbing, whose constructor stubs
 * getType; each on... method then stubs one call (configure, destroy, commit, consume or
 * nextBatchStarts) and returns the same helper for chaining. Because Mockito answers with the most
 * recent matching stubbing, a later on... call for the same method replaces an earlier one.
 * captured is meant for after the code under test has run, since it verifies and reads back the
 * consume calls.
 */
package org.galdevo.stream.execution.mock;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.notNull;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.mockito.ArgumentCaptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public interface StreamSinkMock {
    /**
     * Used by the commit answers to log each batch id.
     */
    Logger LOG = LoggerFactory.getLogger(StreamSinkMock.class);

    /**
     * The mock is raw-typed, so elements reach consume as Object.
     */
    static SinkStubbing<Object, VoltStreamSink<Object>>  createSink() {
        final var mock = mock(VoltStreamSink.class);
        return given(mock);
    }

    static <K> SinkStubbing<K, VoltStreamSink<K>>  createSink(Class<K> clazz) {
        final var mock = mock(VoltStreamSink.class);
        return given(mock, clazz);
    }

    /**
     * The cast is unchecked: clazz only fixes K for the compiler and is not used at runtime.
     */
    static <K> SinkStubbing<K, VoltStreamSink<K>> given(VoltStreamSink<?> mock, Class<K> clazz) {
        return new SinkStubbing<>((VoltStreamSink<K>) mock);
    }

    static  SinkStubbing<Object, VoltStreamSink<Object>> given(VoltStreamSink<?> mock) {
        return given(mock, Object.class);
    }

    class SinkStubbing<K, T extends VoltStreamSink<K>> {
        private final T sink;

        public SinkStubbing(T mock) {
            this.sink = mock;
            // Stubbing the type here means every helper reports SINK without any further setup.
            doReturn(Operator.Type.SINK).when(sink).getType();
        }

        public SinkStubbing<K, T> consume() {
            return this;
        }

        public VoltStreamSink<K> getSink() {
            return sink;
        }

        /**
         * Fails the test if consume never ran; otherwise returns every consumed element in call
         * order, repeats included, e.g. consume(a), consume(b) gives [a, b].
         */
        public List<K> captured(Class<K> clazz) {
            var captor = ArgumentCaptor.forClass(clazz);
            verify(sink, atLeastOnce()).consume(captor.capture(), any());
            return captor.getAllValues();
        }

        public SinkStubbing<K, T> onConfigureDo(Consumer<ExecutionContext> configurator) {
            // The first argument is taken as the context; configure(null) does not match notNull()
            // and so keeps the mock's default no-op.
            doAnswer(invocationOnMock -> {
                final var context = (ExecutionContext) invocationOnMock.getArgument(0);
                configurator.consume(context);
                return null;
            }).when(sink).configure(notNull());

            return this;
        }

        public SinkStubbing<K, T> onDestroyDo(Consumer<ExecutionContext> task) {
            doAnswer(invocationOnMock -> {
                final var context = (ExecutionContext) invocationOnMock.getArgument(0);
                task.consume(context);
                return null;
            }).when(sink).destroy(notNull());

            return this;
        }

        public SinkStubbing<K, T> onCommitReturn(CommitResult commitResult, CommitResult... following) {
            // Successive commits return the results in order and the last repeats:
            // onCommitReturn(A, B) gives A, then B, then B for every later commit.
            doReturn(commitResult, following)
                    .when(sink)
                    .commit(anyLong(), any());
            return this;
        }

        public SinkStubbing<K, T> onCommitGetNext(Supplier<CommitResult> commitResultSupplier) {
            // The supplier runs once per commit call, so each batch can get a fresh result; the
            // batch id is only logged.
            doAnswer(invocationOnMock -> {
                var batchId = (long) invocationOnMock.getArgument(0);
                LOG.debug("Creating new commit result for batchId {}", batchId);
                return commitResultSupplier.get();
            })
            .when(sink)
            .commit(anyLong(), any());
            return this;
        }

        public SinkStubbing<K, T> onCommitThrow(Throwable boom) {
            doThrow(boom)
                    .when(sink)
                    .commit(anyLong(), any());
            return this;
        }

        /**
         * Only commits with a non-null context match here, unlike the other commit stubbings,
         * which accept any context; the function gets the batch id and context and its return
         * value is commit's result.
         */
        public SinkStubbing<K, T> onCommitDo(BiFunction<Long, ExecutionContext, CommitResult> consumer) {
            doAnswer(invocationOnMock -> consumer.apply(invocationOnMock.getArgument(0), invocationOnMock.getArgument(1)))
                    .when(sink)
                    .commit(anyLong(), notNull());
            return this;
        }

        public SinkStubbing<K, T> onConsumeThrow(Throwable boom) {
            // Throws only when both the element and the context are non-null.
            doThrow(boom)
                    .when(sink)
                    .consume(notNull(), notNull());
            return this;
        }


        /**
         * The callback receives each element with its context; the call still returns nothing to
         * the caller.
         */
        public SinkStubbing<K, T> onConsumeDo(BiConsumer<K, ExecutionContext> consumer) {
            doAnswer(invocationOnMock -> {
                consumer.accept(invocationOnMock.getArgument(0), invocationOnMock.getArgument(1));
                return null;
            })
                    .when(sink)
                    .consume(notNull(), notNull());
            return this;
        }

        /**
         * Takes the standard library Consumer rather than the api one, but stubs the same
         * configure call as onConfigureDo.
         */
        public SinkStubbing<K, T> onConfigure(java.util.function.Consumer<ExecutionContext> configurationCallback) {
            doAnswer(invocationOnMock -> {
                configurationCallback.accept(invocationOnMock.getArgument(0));
                return null;
            }).when(sink).configure(notNull());
            return this;
        }

        public SinkStubbing<K, T> onNextBatchStartDo(BiConsumer<Long, ExecutionContext> consumer) {
            // The callback receives the batch id and the non-null context of each nextBatchStarts
            // call.
            doAnswer(invocationOnMock -> {
                consumer.accept(invocationOnMock.getArgument(0), invocationOnMock.getArgument(1));
                return null;
            })
                    .when(sink)
                    .nextBatchStarts(anyLong(), notNull());
            return this;
        }
    }
}
