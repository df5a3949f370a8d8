package org.galdevo.stream.execution.mock;

import java.io.Closeable;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;

/**
 * Simple Source that can be used to emit values on demand; closing it cancels the execution
 * once the queued values have been emitted
 * @param <T> type of value emitted
 */
public class EmitOnDemandSource<T> implements VoltStreamSource<T>, Closeable {

    // Object used to signal the end of the queue elements (on close())
    private static final Object END_MARKER = new Object();

    private Tags sourceTags;
    // marked as raw so we can add the marked END_MARKER to it as well
    private final ConcurrentLinkedQueue elements = new ConcurrentLinkedQueue<T>();

    public void configure(ExecutionContext context) {
        // be sure to add a `source` tag to the metrics
        sourceTags = context.observer()
            .tags()
            .with(BaseTag.SOURCE, getClass().getSimpleName())
            .create();
    }

    public void destroy(ExecutionContext context) {
        context.observer().expireTags(sourceTags);
    }

    @Override
    public void process(long batchId, Consumer<T> consumer, ExecutionContext context) {
        int emittedTotal = 0;
        Object item = elements.poll();
        // Polling stops at the marker, so values emitted after close stay queued and are not
        // consumed in this batch.
        while (item != null && item != END_MARKER) {
            //noinspection unchecked
            consumer.consume((T)item);
            emittedTotal++;
            item = elements.poll();
        }
        // Reports the count even when zero, so each batch updates the metric.
        context.observer().increment(BaseMetric.EMITTED, emittedTotal, sourceTags);

        if (item == END_MARKER) {
            // the source was closed, so the execution is cancelled
            context.execution().cancel();
        }
    }

    @Override
    public void close() {
        // The marker goes after values already queued, so those are still emitted before the
        // execution is cancelled.
        elements.add(END_MARKER);
    }

    public void emit(T element) {
        elements.add(element);
    }
}
