/*
 * Base for sources that emit a finite sequence supplied by subclasses through hasNext and next.
 * configure builds metric tags naming the concrete class and registers a graph node. process
 * drains the whole sequence in its first call, records the count and cancels execution, and
 * destroy expires the tags.
 */
package org.galdevo.stream.source;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.execution.metric.NodeGraphRecorder;

public abstract class GeneratorSource<T> implements VoltStreamSource<T> {

    /**
     * Set in configure and used by process and destroy, so configure must run first.
     */
    protected Tags sourceTags;

    protected abstract T next();

    protected abstract boolean hasNext();

    @Override
    public void configure(final ExecutionContext context) {
        this.sourceTags = context.observer().tags().with(BaseTag.SOURCE, getClass().getSimpleName()).create();

        Observer observer = context.observer();
        NodeGraphRecorder.registerNodeAndEdge(
                observer,
                "Random number generator",
                "Random number generator",
                context.getPipelineName(),
                NodeGraphRecorder.EntityType.RANDOM);
    }

    @Override
    public void destroy(final ExecutionContext context) {
        context.observer().expireTags(this.sourceTags);
    }

    @Override
    public void process(long batchId, Consumer<T> consumer, ExecutionContext context) {
        int emittedTotal = 0;
        while (hasNext()) {
            T next = next();
            consumer.consume(next);
            emittedTotal++;
        }
        // The count is added in one increment per call: emitting three elements adds 3 to EMITTED,
        // and an already exhausted source adds 0.
        context.observer().increment(BaseMetric.EMITTED, emittedTotal, sourceTags);
        context.execution().cancel();
    }

}
