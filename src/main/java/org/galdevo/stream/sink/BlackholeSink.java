package org.galdevo.stream.sink;

import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;

/**
 * Data collecting sink that outputs nothing and leaves data in /dev/null.
 *
 * @param <T> type of data being written
 */
public class BlackholeSink<T> implements VoltStreamSink<T> {
    /**
     * Built once in configure so each consume reuses the same tag set; consume before configure
     * would pass null tags.
     */
    private Tags tags;

    @Override
    public void configure(ExecutionContext context) {
        Observer observer = context.observer();
        tags = observer.tags()
                .with(BaseTag.SINK, getClass().getSimpleName())
                .create();
    }

    @Override
    public void consume(T output, ExecutionContext context) {
        // The item is dropped; only the collected counter moves, one increment per item.
        context.observer().increment(BaseMetric.COLLECTED, tags);
    }
}
