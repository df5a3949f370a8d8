/*
 * Source that emits generator output at a paced rate, asking SimpleRateLimiter for a permit before
 * each event. Each process call loops until the execution is canceled, the per-batch cap is
 * reached, or the limiter denies a permit within 1 ms. An optional total cap cancels the execution
 * once reached. configure must run before process, because it creates the sourceTags used for the
 * emitted-count metric and later expired by destroy. totalCount and the limiter persist across
 * batches, so pacing and generator indices carry over from one call to the next.
 */
package org.galdevo.stream.api.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.metrics.v1.api.Observer;
import org.galdevo.metrics.v1.api.Tags;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.metric.BaseMetric;
import org.galdevo.stream.execution.metric.BaseTag;
import org.galdevo.stream.execution.metric.NodeGraphRecorder;

public class RateLimitedGeneratorSource<T> implements VoltStreamSource<T> {
    private static final Logger LOG = LoggerFactory.getLogger(RateLimitedGeneratorSource.class);
    static final int DEFAULT_BATCH_SIZE = 1_000;

    private final RateLimitedGeneratorSourceConfig<T> configurator;
    private final SimpleRateLimiter rateLimiter;

    private final int eventsPerBatch;
    private final boolean shouldCountEvents;
    private Tags sourceTags;
    private int totalCount;

    public RateLimitedGeneratorSource(RateLimitedGeneratorSourceConfig<T> configurator) {
        this.configurator = configurator;
        rateLimiter = new SimpleRateLimiter(System::nanoTime, configurator.tps());
        // A zero or negative eventsPerBatch falls back to 1000.
        eventsPerBatch = configurator.eventsPerBatch() > 0 ? configurator.eventsPerBatch() : DEFAULT_BATCH_SIZE;
        // A maxEventCount of zero or below means unlimited, and cancelOnEventLimit then never
        // cancels.
        shouldCountEvents = configurator.maxEventCount() > 0;

        LOG.info("Staring generator with rate {} events per second", configurator.tps());
        LOG.info("Will generate up to {} events per batch", eventsPerBatch);
        if (shouldCountEvents) {
            LOG.info("Will generate up to {} events total", configurator.maxEventCount());
        }
    }

    @Override
    public void process (long batchId, Consumer<T> downstream, ExecutionContext context) {
        int count = 0;
        while (!context.execution().isCanceled()) {
            // The limiter waits at most 1 ms, so low rates end batches early. With tps 100 the
            // interval is 10 ms: the first call gets a permit, the second sleeps 1 ms and is
            // refused, so the batch ends after one event and the next process call resumes.
            boolean canGenerateNext = count < eventsPerBatch && rateLimiter.tryAcquire(1, TimeUnit.MILLISECONDS);
            if (!canGenerateNext) {
                break;
            }

            // The generator receives totalCount before it is incremented, so indices start at 0
            // and keep rising across batches.
            downstream.consume(configurator.generator().apply(totalCount));
            context.observer().increment(BaseMetric.EMITTED, sourceTags);

            totalCount += 1;
            count += 1;
            // The limit is checked after each emit and cancels once totalCount reaches max, so
            // the total matches max.
            cancelOnEventLimit(context, totalCount);
        }

        LOG.debug("Generated another batch of data");
    }

    private void cancelOnEventLimit (ExecutionContext ctx, int consumedEvents) {
        if (shouldCountEvents && consumedEvents >= configurator.maxEventCount()) {
            ctx.execution().cancel();
        }
    }

    @Override
    public void configure (ExecutionContext ctx) {
        Observer observer = ctx.observer();
        sourceTags = observer.tags().with(BaseTag.SOURCE, getClass().getSimpleName()).create();

        // Add self to NodeGraphRecorder
        String blueprintName = ctx.getPipelineName();
        // The node and its edge share one identifier built from the pipeline name.
        NodeGraphRecorder.registerNodeAndEdge(observer,
                "RandomSource" + blueprintName,
                "RandomSource" + blueprintName,
                blueprintName,
                NodeGraphRecorder.EntityType.RANDOM);
    }

    @Override
    public void destroy (ExecutionContext ctx) {
        ctx.observer().expireTags(sourceTags);
    }

}
