/*
 * Builds Mockito mocks of a source operator and stubs them through the SourceStubbing record. The
 * record's constructor makes the mock report SOURCE; produce or onProcessThrow stubs process, and
 * the commit methods stub commit. produce and onProcessThrow return nothing, so they end a chain.
 */
package org.galdevo.stream.execution.mock;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.notNull;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public interface StreamSourceMock {

    Logger LOG = LoggerFactory.getLogger(StreamSourceMock.class);

    /**
     * clazz only fixes the type parameter K for the compiler.
     */
    static <K> SourceStubbing<K, VoltStreamSource<K>> createSource(Class<K> clazz) {
        final var mock = mock(VoltStreamSource.class);
        return new SourceStubbing<>(mock);
    }

    static SourceStubbing<Object, VoltStreamSource<Object>> createSource() {
        final var mock = mock(VoltStreamSource.class);
        return new SourceStubbing<>(mock);
    }

    static <K> SourceStubbing<K, VoltStreamSource<K>> given(VoltStreamSource<K> mock, Class<K> clazz) {
        return new SourceStubbing<>(mock);
    }

    static  SourceStubbing<Object, VoltStreamSource<Object>> given(VoltStreamSource<Object> mock) {
        return new SourceStubbing<>(mock);
    }

    @SuppressWarnings("unchecked")
    record SourceStubbing<K, T extends VoltStreamSource<K>>(T source) {

        public SourceStubbing(T source) {
            this.source = source;
            // Stubbing the type here means every helper reports SOURCE without further setup.
            when(source.getType()).thenReturn(Operator.Type.SOURCE);
        }

        @SafeVarargs
        public final void produce(K... messages) {
            // Every process call replays all the messages in argument order to the consumer in
            // argument 1, so two batches deliver the same messages twice.
            doAnswer(invocation -> {
                final Consumer<K> consumer = Objects.requireNonNull(invocation.getArgument(1), "Consumer cannot be null");
                final ExecutionContext context = invocation.getArgument(2);
                Objects.requireNonNull(context, "Context cannot be null");
                for (var message : messages) {
                    consumer.consume(message);
                }
                return null;
            }).when(source).process(anyLong(), notNull(), notNull());
        }

        public void onProcessThrow(Throwable boom) {
            doThrow(boom).when(source).process(anyLong(), notNull(), notNull());
        }

        /**
         * Successive commits return result, then each following one in order, with the last
         * repeating.
         */
        public SourceStubbing<K, T> onCommitReturn(CommitResult result, CommitResult... following) {
            doReturn(result, following)
                    .when(source)
                    .commit(anyLong(), any());
            return this;
        }

        public SourceStubbing<K, T> onCommitGetNext(Supplier<CommitResult> commitResultSupplier) {
            // The supplier runs once per commit call; the batch id is only logged.
            doAnswer(invocationOnMock -> {
                var batchId = (long) invocationOnMock.getArgument(0);
                LOG.debug("Creating new commit result for batchId {}", batchId);
                return commitResultSupplier.get();
            })
            .when(source)
            .commit(anyLong(), any());
            return this;
        }

    }
}
