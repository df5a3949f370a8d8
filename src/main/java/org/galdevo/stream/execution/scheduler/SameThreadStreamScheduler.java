/*
 * Turns a stream description into a single-run test stream on the caller's thread. schedule first
 * runs the stream's configurator and registers its named resources, then expands the source, step
 * and sink configurators into operators, orders them, and pairs them with the additional sinks and
 * exception handler. The environment must be a TestVoltEnvironment whose context configurator is a
 * SameThreadConfigurationContext, or the casts throw ClassCastException.
 */
package org.galdevo.stream.execution.scheduler;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltStream;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.CompoundSink;
import org.galdevo.stream.execution.ExecutableStream;
import org.galdevo.stream.execution.InTestSingleRunStream;
import org.galdevo.stream.execution.TestVoltEnvironment;

public class SameThreadStreamScheduler implements StreamScheduler {

    @Override
    public ExecutableStream schedule(VoltEnvironment environment, VoltStream stream) {
        // Runs before any operator is built, so the named resources exist when operators are
        // configured.
        configure(stream, ((TestVoltEnvironment) environment).getExecutionContext());

        final List<Operator> sources = stream.getSource().configure(environment);
        // Steps are flattened in order, and one step may yield several operators.
        final List<Operator> functions = stream.getSteps().stream()
                .flatMap(configurator -> configurator.configure(environment).stream())
                .toList();
        final List<Operator> sinks = stream.getSink().configure(environment);
        final var compoundSink = new CompoundSink(stream.getAdditionalSinks(), environment);
        final ExceptionHandler exceptionHandler = stream.getExceptionHandler();

        final var operators = mergeInOrder(sources, functions, sinks);
        return new InTestSingleRunStream((TestVoltEnvironment) environment, operators, exceptionHandler, compoundSink);
    }

    /**
     * The stream's configurator runs first, its failure going to the stream's exception handler;
     * then the named resources are handed to the configuration context, before any operator is
     * configured.
     */
    private static void configure(VoltStream stream, ExecutionContext context) {
        if (stream.getStreamConfigurator() != null) {
            try {
                stream.getStreamConfigurator().configure(context);
            } catch (Exception e) {
                // The handler gets an empty operator list because no operators exist yet, and
                // scheduling continues afterwards.
                stream.getExceptionHandler().handle(List.of(), context, e);
            }
        }
        final var resources = (SameThreadConfigurationContext) context.configurator();
        // Names already in the registry keep their existing resource.
        stream.getNamedResources().forEach(resources::configureResource);
    }

    /**
     * For sources [s], functions [f1, f2] and sinks [k], the result is [s, f1, f2, k].
     */
    private static List<Operator> mergeInOrder(List<Operator> sources, List<Operator> functions, List<Operator> sinks) {
        return Stream.of(sources, functions, sinks)
            .flatMap(Collection::stream)
            .toList();
    }
}
