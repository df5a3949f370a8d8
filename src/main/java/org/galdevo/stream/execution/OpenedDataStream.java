/*
 * Builds a pipeline fluently: each processWith call appends a function configurator to a step list
 * that every builder in the chain shares, then returns a new builder typed on the step's output.
 * The sink calls go to the owning CollectingStream.
 */
package org.galdevo.stream.execution;

import java.util.List;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.VoltOpenStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

class OpenedDataStream <T> implements VoltOpenStreamBuilder<T>
{
    private final CollectingStream parent;
    private final List<VoltStreamFunctionConfigurator<?, ?>> steps;
    private final VoltEnvironment environment;

    OpenedDataStream(CollectingStream voltStream,
            List<VoltStreamFunctionConfigurator<?, ?>> steps,
            VoltEnvironment environment)
    {
        parent = voltStream;
        this.steps = steps;
        this.environment = environment;
    }

    @Override
    public <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunction<T, O> processor)
    {
        // wrap the function instance with a Configurator
        return processWith( new VoltStreamFunctionConfigurator<T, O>() {

            @Override
            public List<Operator> configure(VoltEnvironment environment) {
                return List.of( processor );
            }

        });
    }

    @Override
    public <O> VoltOpenStreamBuilder<O> processWith(VoltStreamFunctionConfigurator<T, O> configurator)
    {
        // add the configurator to the steps
        this.steps.add( configurator );
        // The new builder reuses the same list object, so steps added through any builder in the
        // chain land in one list, which must therefore be mutable.
        return new OpenedDataStream<>(parent, steps, environment);
    }

    @Override
    public <O> void terminateWithSink(VoltStreamSink<O> sink) {
        // Termination is left entirely to the parent; this builder passes only the sink.
        parent.terminateWithSink( sink );
    }

    @Override
    public <O> void terminateWithSink(VoltStreamSinkConfigurator<O> configurator) {
        parent.terminateWithSink( configurator );
    }

}
