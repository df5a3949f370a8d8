/*
 * Fluent builder for the open part of a pipeline that follows a source. Each function step is
 * appended to one list shared by every builder in the chain. The chain ends either by handing a
 * sink to the owning collecting stream or by turning an emitter into a builder of child streams.
 * Emitter and window configurators are resolved through the environment and must yield exactly one
 * operator, and child streams are created by the owning collecting stream.
 */
package org.galdevo.stream.execution;

import java.util.List;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltDataEmitterConfigurator;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltDataEmitter;
import org.galdevo.stream.api.pipeline.VoltDataStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltOpenStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;

class OpenedStream<T> implements VoltOpenStreamBuilder<T> {
    private final CollectingStream parent;
    /**
     * Mutable list passed unchanged to each new builder, so a step added through any builder of
     * the chain lands in the same sequence.
     */
    private final List<VoltStreamFunctionConfigurator<?,?>> steps;
    private final VoltEnvironment environment;

    OpenedStream(CollectingStream voltStream, List<VoltStreamFunctionConfigurator<?, ?>> steps,
            VoltEnvironment environment) {
        this.parent = voltStream;
        this.steps = steps;
        this.environment = environment;
    }

    public <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunction<? super T, O> processor) {
        // Wraps a ready function in a configurator whose configure returns a list holding only
        // that function.
        return processWith(new VoltStreamFunctionConfigurator<T, O>() {

            @Override
            public List<Operator> configure(VoltEnvironment environment) {
                return List.of(processor);
            }
        });
    }

    public <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunctionConfigurator<? super T, O> configurator) {
        steps.add(configurator);
        // The returned builder only changes the element type; calling processWith again on this
        // older builder still appends to the shared list.
        return new OpenedStream<>(parent, steps, environment);
    }

    public <O, TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<O, TRIGGER> terminateWithEmitter(
            VoltDataEmitter<T, O, TRIGGER> emitter) {
        // Building the OpenEmitterStream already ends this pipeline with the emitter as its sink,
        // and its child streams are named after the collecting stream.
        return new OpenEmitterStream<>(this, parent.getName(), emitter);
    }

    public <O, TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<O, TRIGGER> terminateWithEmitter(
            VoltDataEmitterConfigurator<? super T, O, TRIGGER> configurator) {
        // A null result and any count other than one, including zero, are rejected below with a
        // stream exception.
        final List<Operator> emitters = environment.lookup(configurator);

        if (emitters == null) {
            String message = "Cannot create an emitter from "
                        + configurator.getClass().getSimpleName()
                        + ". Check configure method of the given configurator.";
            throw new VoltEnvironment.VoltStreamException(message);
        }

        if (emitters.size() != 1) {
            String message = "Cannot create an emitter from "
                    + configurator.getClass().getSimpleName()
                    + ". The configurator tried to produce more then one operator with its configure method.";
            throw new VoltEnvironment.VoltStreamException(message);
        }

        @SuppressWarnings("unchecked")
        final VoltDataEmitter<T, O, TRIGGER> emitter = (VoltDataEmitter<T,O,TRIGGER>) emitters.get(0);
        return terminateWithEmitter(emitter);
    }

    public <TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<VoltAggregate, TRIGGER>
        aggregateWithWindow(VoltDataEmitter<T, VoltAggregate,TRIGGER> window
    ) {
        // A window is an emitter whose outputs are aggregates, so it goes through the same
        // termination path.
        return terminateWithEmitter(window);
    }

    public <TRIGGER extends VoltDataTrigger> VoltDataStreamBuilder<VoltAggregate, TRIGGER> aggregateWithWindow(
            VoltDataEmitterConfigurator<? super T, VoltAggregate, TRIGGER> configurator) {
        // Same resolution rules as for emitter configurators: a null result or a count other than
        // one throws.
        final List<Operator> windows = environment.lookup(configurator);

        if (windows == null) {
            String message = "Cannot create a window from "
                    + configurator.getClass().getSimpleName()
                    + ". Check configure method of the given configurator.";
            throw new VoltEnvironment.VoltStreamException(message);
        }

        if (windows.size() != 1) {
            String message = "Cannot create an window from "
                    + configurator.getClass().getSimpleName()
                    + ". The configurator tried to produce more then one operator with its configure method.";
            throw new VoltEnvironment.VoltStreamException(message);
        }

        @SuppressWarnings("unchecked")
        final VoltDataEmitter<T, VoltAggregate,TRIGGER> window = (VoltDataEmitter<T,VoltAggregate,TRIGGER>)
                windows.get(0);
        return aggregateWithWindow(window);
    }

    public void terminateWithSink(VoltStreamSink<? super T> sink) {
        // The sink is registered on the owning collecting stream rather than on this builder.
        parent.terminateWithSink(sink);
    }

    public void terminateWithSink(VoltStreamSinkConfigurator<? super T> configurator) {
        parent.terminateWithSink(configurator);
    }

    <R> VoltOpenStreamBuilder<R> createChildStream(String name, VoltStreamSourceConfigurator<R> sourceConfigurator) {
        // OpenEmitterStream holds only this builder, so it reaches the collecting stream through
        // this call.
        return parent.createChildStream(name, sourceConfigurator);
    }
}
