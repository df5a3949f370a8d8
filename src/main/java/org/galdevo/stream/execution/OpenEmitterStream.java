/*
 * Builds child streams fed by an emitter that ends a parent pipeline. Creating the builder at once
 * makes the emitter the parent's sink, and each emit call registers a child stream whose source
 * comes from the emitter for the given trigger. That source is produced only when the child's
 * configurator runs, not when emit is called.
 */
package org.galdevo.stream.execution;

import java.util.List;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltDataEmitter;
import org.galdevo.stream.api.pipeline.VoltDataStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltOpenStreamBuilder;

/**
 * A partially stream builder on which the source may not be defined yet.
 *
 */
class OpenEmitterStream<I, R, T extends VoltDataTrigger> implements VoltDataStreamBuilder<R, T> {
    private final OpenedStream<I> parent;
    private final String parentName;
    private final VoltDataEmitter<I,R,T> emitter;

    public OpenEmitterStream(OpenedStream<I> parent, String parentName, VoltDataEmitter<I, R, T> emitter) {
        this.parent = parent;
        this.parentName = parentName;
        this.emitter = emitter;
        // Terminate the parent pipeline so that it produce values
        parent.terminateWithSink(emitter);
    }

    public VoltOpenStreamBuilder<R> emit(T trigger) {
        // The default child name joins the parent name and the trigger name with @, so a parent
        // named orders and a trigger named hourly give orders@hourly.
        return emit(parentName + "@" + trigger.getName(), trigger);
    }

    public VoltOpenStreamBuilder<R> emit(String name, T trigger) {
        final VoltStreamSourceConfigurator<R> sourceConfigurator = new SourceProxyConfigurator(this.emitter, trigger);
        return parent.createChildStream(name, sourceConfigurator);
    }

    /**
     * The sole purpose of this class is to delegate the configuration to another method.
     */
    private class SourceProxyConfigurator implements VoltStreamSourceConfigurator<R> {
        private final VoltDataEmitter<? super I, R, T> emitter;
        private final T trigger;

        private SourceProxyConfigurator(VoltDataEmitter<? super I, R, T> emitter, T trigger) {
            this.emitter = emitter;
            this.trigger = trigger;
        }

        @Override
        public List<Operator> configure(VoltEnvironment environment) {
            // Asks the emitter for the trigger's source configurator on every configure call and
            // returns the operators that configurator builds.
            final VoltStreamSourceConfigurator<R> sourceConfigurator = emitter.configureSourceFor(trigger);
            return sourceConfigurator.configure(environment);
        }

    }
}
