/*
 * Runs a linear operator list once in the test environment as a single batch. run points the
 * stubbed execution context at the environment for traces and at the compound sink for errors,
 * then plans a consumer chain from the sink back to the source and configures every operator. It
 * then pushes the batch through and commits only the sink values traced during this run. Operators
 * are destroyed right after a successful commit; leave destroys them together with the configured
 * resources, while destroyResourcesIfCommitted frees only the resources and only after a committed
 * run.
 */
package org.galdevo.stream.execution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.scheduler.SameThreadConfigurationContext;

/**
 * The execution plan of the runtime.
 */
public final class InTestSingleRunStream implements ExecutableStream {

    private final TestVoltEnvironment environment;
    private final List<Operator> operators;
    private final ExceptionHandler exceptionHandler;
    /**
     * Named sinks that receive errors from the stubbed context and get the same configure, batch
     * start, batch end and destroy calls as the operators.
     */
    private final CompoundSink compoundSink;

    /**
     * Null until run assigns it, so leave and destroyResourcesIfCommitted need a prior run.
     */
    private ExecutionContext context;
    /**
     * Set by run from the commit result; it decides whether destroyResourcesIfCommitted frees
     * anything.
     */
    private boolean committed;

    public InTestSingleRunStream(
            TestVoltEnvironment environment,
            List<Operator> operators,
            ExceptionHandler exceptionHandler,
            CompoundSink compoundSink
    ) {
        this.environment = environment;
        this.exceptionHandler = exceptionHandler;
        this.operators = Objects.requireNonNull(operators);
        // Fewer than two operators cannot hold both the source and the trailing sink that
        // planSteps requires.
        if (operators.size() < 2) {
            throw new IllegalArgumentException("Cannot form stream from less than 2 operators");
        }
        this.compoundSink = compoundSink;
    }

    /**
     * Runs the plan.
     */
    @Override
    public void run() {
        environment.getExecutionContextStubbing()
                    .recordTraceTo(environment)
                    .onErrorEmitTo(compoundSink);
        context = environment.getExecutionContext();
        final long batchId = context.nextBatchId();
        final Runnable steps= planSteps(batchId);
        // Planning comes before configuration, so a list with no trailing sink or a misplaced or
        // missing source throws before any operator's configure is called.
        join();
        // Values traced under SINK by earlier runs do not belong to this batch.
        final int earlierSinkTraces = environment.getTraces(TestVoltEnvironment.SINK).size();
        runSteps(steps);
        committed = commit(batchId, earlierSinkTraces);
        if (committed) {
            destroyOperators();
        }
    }

    private void join() {
        operators.forEach(operator -> operator.configure(context));
        compoundSink.configure(context);
    }

    private void runSteps(Runnable task) {
        task.run();
    }

    private boolean commit(long batchId, int earlierSinkTraces) {
        final List<Operator> fromSink = new ArrayList<>(operators);
        Collections.reverse(fromSink);

        VoltStreamSink<Object> sink = null;
        VoltStreamSource<Object> aSource = null;

        // The loop never breaks and walks the reversed list, so each variable ends on the operator
        // of its type nearest the front of the original list.
        for (Operator operator: fromSink) {
            if (operator.getType() == Operator.Type.SINK) {
                sink = (VoltStreamSink<Object>) operator;
            } else if (operator.getType() == Operator.Type.SOURCE) {
                aSource = (VoltStreamSource<Object>) operator;
            }
        }

        // A missing source or sink fails here with a NullPointerException before any commit is
        // attempted.
        Objects.requireNonNull(aSource);
        Objects.requireNonNull(sink);

        final BatchAsyncCommitter committer = new BatchAsyncCommitter(
                context,
                environment,
                exceptionHandler,
                aSource,
                sink,
                compoundSink
        );
        final List<Object> traced = environment.getEmittedValuesFor(TestVoltEnvironment.SINK);
        // A view of only this run's sink values: with 3 values traced before the run and 5 after
        // it, it holds the entries at indices 3 and 4.
        final List<Object> uncommittedData = traced.subList(earlierSinkTraces, traced.size());
        committer.commit(batchId, uncommittedData);
        return committer.hasCommitted();
    }

    /**
     * Stops the stream, destroying its operators, named sinks and the resources configured for it.
     */
    public void leave() {
        // Operators and the compound sink are destroyed first, then the resources of the
        // same-thread configurator.
        destroyOperators();
        ((SameThreadConfigurationContext) context.configurator()).destroyResources();
    }

    /**
     * The resources in the context are shared with the child streams, so the environment calls
     * this once the last of them has run; a run that did not commit keeps them.
     */
    void destroyResourcesIfCommitted() {
        if (committed) {
            ((SameThreadConfigurationContext) context.configurator()).destroyResources();
        }
    }

    private void destroyOperators() {
        // The compound sink is destroyed after every operator.
        operators.forEach(operator -> operator.destroy(context));
        compoundSink.destroy(context);
    }

    private Runnable planSteps(long batchId) {
        final LinkedList<Operator> fromSink = new LinkedList<>(operators);
        final Iterator<Operator> fromSinkIt = fromSink.descendingIterator();

        // The walk starts from the end of the list; the sink's consumer becomes the innermost link
        // and each function found wraps the chain built so far.
        Operator current = fromSinkIt.next();
        if (current.getType() != Operator.Type.SINK) {
            throw new IllegalStateException("Cannot form stream when last operator is not a sink");
        }

        VoltStreamSource<Object> source = null;

        InTestBindingConsumer aConsumer = getSinkConsumer((VoltStreamSink<Object>) current);
        // Tracks each operator's position in the original list; operators that are neither
        // function nor source still use up a position.
        int operatorIndex = operators.size() - 1;
        while (fromSinkIt.hasNext()) {
            operatorIndex -=1;
            current = fromSinkIt.next();
            if (current.getType() == Operator.Type.FUNCTION) {
                final String traceName;
                // Names the trace point: with source, f1, f2 and sink, the walk gives f2 its type
                // name followed by 2, and f1, right after the source, the SOURCE name.
                if (operatorIndex == 1) {
                    traceName = TestVoltEnvironment.SOURCE;
                } else {
                    traceName = current.getType() + String.valueOf(operatorIndex);
                }
                aConsumer = getFunctionConsumer((VoltStreamFunction<Object,Object>) current, aConsumer, traceName);
            } else if (current.getType() == Operator.Type.SOURCE) {
                // The source must sit at position 0; a source found anywhere else throws.
                if (operatorIndex != 0) {
                    throw new IllegalStateException("A stream cannot have multiple sources and sinks when run from test environment");
                }
                source = (VoltStreamSource<Object>) current;
                break;
            }
        }

        final InTestBindingConsumer downstream = aConsumer;
        // Reaching the front without meeting a source fails here with a NullPointerException
        // carrying this message.
        final VoltStreamSource<Object> first = Objects.requireNonNull(source, "a source has been not found");
        // Brackets the source run with the batch start and end callbacks along the whole consumer
        // chain and the named sinks.
        return () -> {
            downstream.nextBatchStarts(batchId, context);
            compoundSink.nextBatchStarts(batchId, context);
            first.process(batchId, downstream, context);
            downstream.batchProcessed(batchId);
            compoundSink.batchProcessed(batchId);
        };
    }

    private InTestBindingConsumer getSinkConsumer(VoltStreamSink<Object> sink) {
        return new InTestSinkConsumer(sink, exceptionHandler, environment);
    }

    private InTestBindingConsumer getFunctionConsumer(
            VoltStreamFunction<Object, Object> processor,
            InTestBindingConsumer downstream, String traceName
    ) {
        return new InTestFunctionConsumer(processor, downstream, traceName, exceptionHandler, environment);
    }

}
