package org.galdevo.stream.execution.mock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltDataEmitter;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

/**
 * Utility interface with an attached factory to create mocks for {@link VoltDataEmitter}.
 */
public interface StreamEmitterMock {

    /**
     * Creates a stream emitter mock.
     * @param consumedType the input type that the emitter will consume
     * @param emittedType the type that the emitter will emit
     * @param triggerType the type of trigger that the emitter will be tied to
     * @param <I> the type that the emitter will consume
     * @param <R> the type that the emitter will emit
     * @param <TRIGGER> the type of trigger that the emitter will be tied to
     * @return a {@link EmitterStubbing} object to test the mock
     */
    static <I, R, TRIGGER extends VoltDataTrigger> EmitterStubbing<I, R, TRIGGER, VoltDataEmitter<I, R, TRIGGER>>
    createEmitter(
        Class<I> consumedType, Class<R> emittedType, Class<TRIGGER> triggerType
    ) {
        @SuppressWarnings("unchecked")
        VoltDataEmitter<I, R, TRIGGER> mock = Mockito.mock(VoltDataEmitter.class);
        return new EmitterStubbing<>(mock, consumedType, emittedType);
    }

    /**
     * Creates a trigger mock.
     * @param name the simple name of the trigger type
     * @return the trigger that this emitter can be tied to
     */
    static VoltDataTrigger createTrigger(String name) {
        return () -> name;
    }

    class EmitterStubbing<I, R, TRIGGER extends VoltDataTrigger, T extends VoltDataEmitter<I, R, TRIGGER>> {

        private final T emitter;
        private final Class<I> consumingType;
        private final Class<R> emittingType;
        private final Map<TRIGGER, StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>>> sources = new HashMap<>();

        private EmitterStubbing(T emitter, Class<I> consumingType, Class<R> emittingType) {
            this.emitter = emitter;
            this.consumingType = consumingType;
            this.emittingType = emittingType;
            // The emitter mock reports itself as a sink, since it consumes the stream's output.
            Mockito.doReturn(Operator.Type.SINK).when(emitter).getType();
        }

        public T emitter() {
            return emitter;
        }


        public EmitterStubbing<I, R, TRIGGER, T> registerTrigger(TRIGGER trigger) {
            StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>> sourceStub = sources.get(trigger);
            // Only the first registration of a trigger creates a source; later calls keep the
            // existing source and its produced data.
            if (sourceStub == null) {
                sourceStub = StreamSourceMock.createSource(emittingType);
                sources.put(trigger, sourceStub);
                // Effectively final copy needed for capture by the anonymous configurator below.
                StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>> stub = sourceStub;
                Mockito.doReturn(new VoltStreamSourceConfigurator<I>() {
                    @Override
                    public List<Operator> configure(
                        VoltEnvironment environment
                    ) {
                        return List.of(stub.source());
                    }
                }).when(emitter).configureSourceFor(trigger);
            }
            return this;
        }

        @SafeVarargs
        public final EmitterStubbing<I, R, TRIGGER, T> forTriggerEmit(TRIGGER trigger, R... data) {
            registerTrigger(trigger);
            // registerTrigger has just run, so the source for this trigger is present.
            StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>> sourceStub = Objects.requireNonNull(sources.get(trigger));
            sourceStub.produce(data);
            return this;
        }

        public List<I> captured() {
            ArgumentCaptor<I> captor = ArgumentCaptor.forClass(consumingType);
            // Fails when consume was never called, so an empty list is never returned.
            Mockito.verify(emitter, Mockito.atLeastOnce()).consume(captor.capture(), ArgumentMatchers.any());
            return captor.getAllValues();
        }

        public EmitterStubbing<I, R, TRIGGER, T> onCommitReturn(
            CommitResult commitResult, CommitResult... following
        ) {
            // Consecutive commits get the given results in order; after the last one, that last
            // result repeats.
            Mockito.doReturn(commitResult, following)
                .when(emitter)
                .commit(ArgumentMatchers.anyLong(), ArgumentMatchers.any());
            return this;
        }

        public VoltStreamSource<R> getSourceFor(TRIGGER trigger) {
            // Throws NullPointerException if the trigger was never registered.
            return Objects.requireNonNull(sources.get(trigger)).source();
        }

        public EmitterStubbing<I, R, TRIGGER, T> onCommitReturn(
            TRIGGER trigger, CommitResult result
        ) {
            StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>> sourceStub = Objects.requireNonNull(sources.get(trigger));
            sourceStub.onCommitReturn(result);
            return this;
        }

        public void onConfigurationDo(Consumer<ExecutionContext> task) {
            Mockito.doAnswer(invocationOnMock -> {
                ExecutionContext context = invocationOnMock.getArgument(0);
                task.accept(context);
                return null;
            }).when(emitter).configure(ArgumentMatchers.any());
        }

        public void reset() {
            Mockito.reset(emitter);
            Mockito.doReturn(Operator.Type.SINK).when(emitter).getType();
            // Each source mock is reset and given back its SOURCE type before the map is cleared,
            // so a test still holding a source does not see a null type.
            for (StreamSourceMock.SourceStubbing<R, VoltStreamSource<R>> stub : sources.values()) {
                VoltStreamSource<R> mock = stub.source();
                Mockito.reset(mock);
                Mockito.when(mock.getType()).thenReturn(Operator.Type.SOURCE);
            }
            sources.clear();
        }
    }
}
