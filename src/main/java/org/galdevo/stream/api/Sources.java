package org.galdevo.stream.api;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.api.util.RateLimitedGeneratorSourceConfigBuilder;
import org.galdevo.stream.source.FileSource;
import org.galdevo.stream.source.IterableSource;
import org.galdevo.stream.source.StdinSource;

/**
 * Pre-configured data sources for common input formats and generation patterns.
 *
 * <p>Use {@code Sources} to instantiate data sources that generate, read, or iterate over events for stream processing.
 * Sources are the entry point for data into processing pipelines.</p>
 *
 * <p><b>Usage:</b></p>
 * <pre>{@code
 * import static org.galdevo.stream.api.Sources.*;
 *
 * StreamSegmentBuilder<String> stream =
 *     builder.consumeFrom(file("transactions.txt"));
 *
 * stream = builder.consumeFrom(stdin());
 * stream = builder.consumeFrom(collection("event1", "event2", "event3"));
 * stream = builder.consumeFrom(generate(UUID.randomUUID()::toString));
 * stream = builder.consumeFrom(generateAtRate(100, UUID.randomUUID()::toString));
 * }</pre>
 *
 *
 */
public final class Sources {
    /**
     * Default per-batch cap used by the unbounded generate overload.
     */
    static final int BATCH_SIZE = 1_000;

    /**
     * Creates a source that continuously generates events from a supplier.
     *
     * <p>Each batch calls the supplier up to {@value #BATCH_SIZE} times, until the execution
     * is canceled. Use for synthetic event generation, load testing, and simulation scenarios.</p>
     *
     * <p><b>Generation behavior:</b> The supplier is called lazily as events
     * are requested. Each call should produce a new event.</p>
     *
     * @param <I>      event type to generate
     * @param supplier function that generates successive events
     * @return source that produces events from the supplier
     */
    public static <I> VoltStreamSource<I> generate(Supplier<I> supplier) {
        // Integer.MAX_VALUE as the total makes the cancel check almost never fire, so in practice
        // the source stops only when the execution is cancelled elsewhere.
        return generate(supplier, BATCH_SIZE, Integer.MAX_VALUE);
    }

    /**
     * Creates a source that generates a limited number of events.
     *
     * <p>Events are generated from the supplier in batches; once the total count has reached
     * the given limit, the execution is canceled. Useful for generating fixed-size datasets.</p>
     *
     * @param                 <I> event type to generate
     * @param supplier        function that generates successive events
     * @param maxCountPerBatch maximum number of events to generate per batch
     * @param totalEventsGenerated total number of events to generate
     * @return source that produces up to count events
     */
    public static <I> VoltStreamSource<I> generate(Supplier<I> supplier,
                                                 int maxCountPerBatch,
                                                 int totalEventsGenerated) {
        // The running total lives in the lambda's closure and is shared by every batch of this one
        // source instance, so reusing the instance continues the count instead of restarting it.
        AtomicInteger totalCount = new AtomicInteger(0);
        return (batchId, out, ctx) -> {
            int count = 0;
            // The cancel flag is checked before each event, so a cancel from elsewhere stops the
            // batch mid-way.
            while (!ctx.execution().isCanceled() && count < maxCountPerBatch) {
                    out.consume(supplier.get());

                count++;
            }
            // The limit is checked only after a whole batch, so output can overshoot it. Example:
            // a batch size of 1000 with a limit of 1500 yields 2000 events before cancel.
            totalCount.addAndGet(count);
            if (totalCount.get() >= totalEventsGenerated) {
                ctx.execution().cancel();
            }
        };
    }

    /**
     * Creates a rate-limited generator source for fluent configuration.
     *
     * <p>Generates events at the specified rate (events per second) from the given supplier.
     * Returns a {@link RateLimitedGeneratorSourceConfigBuilder} that can be used to configure the source
     * before using it in a stream.</p>
     *
     * <p><b>Rate limiting:</b> Events are emitted at approximately the specified rate,
     * useful for load testing and simulating real-world data ingestion.</p>
     *
     * @param                <I> event type to generate
     * @param tps            target events per second
     * @param generator      function that generates successive events
     * @return configurator builder for fluent configuration
     */
    public static <I> RateLimitedGeneratorSourceConfigBuilder<I> generateAtRate(
            double tps,
            Function<Integer, I> generator) {
        return RateLimitedGeneratorSourceConfigBuilder.<I>builder()
                .withTps(tps)
                .withGenerator(generator);
    }

    /**
     * Rate-limited generator source with simple supplier.
     *
     * @param                <I> event type to generate
     * @param tps            target events per second
     * @param supplier       function that generates successive events
     * @return configurator builder for fluent configuration
     */
    public static <I> RateLimitedGeneratorSourceConfigBuilder<I> generateAtRate(double tps, Supplier<I> supplier) {
        return RateLimitedGeneratorSourceConfigBuilder.<I>builder()
                .withTps(tps)
                .withGenerator(i-> supplier.get());
    }

    /**
     * Creates a source that reads events from an in-memory collection.
     *
     * <p>Each element in the collection becomes one event in the stream. Useful for testing pipelines
     * with known datasets or replaying captured event sequences.</p>
     *
     * @param givens event collection to process
     * @param <T> event type
     * @return source that emits events from the collection
     */

    @SafeVarargs
    public static <T> VoltStreamSource<T> collection(T... givens) {
        return IterableSource.iterate(givens);
    }

    /**
     * Creates a source that reads events from an existing collection.
     *
     * <p>Each element in the collection becomes one event in the stream. Useful for testing pipelines
     * with known datasets or replaying captured event sequences.</p>
     *
     * @param collection event collection to process
     * @return source that emits events from the collection
     */

    public static <T> VoltStreamSource<T> collection(Collection<T> collection) {
        return IterableSource.iterate(collection);
    }


    /**
     * Creates a file-based source that reads text events from a newline-delimited file.
     *
     * <p>The file is read line-by-line, with each line becoming one event.
     * Useful for processing log files, CSV data, or structured text formats.</p>
     *
     * <p><b>Format:</b> Expects newline-delimited text where each line
     * is an independent event.</p>
     *
     * @param filePath path to input file
     * @return source that reads events from the file
     */
    public static VoltStreamSource<String> file(String filePath) {
        return FileSource.withNewlineDelimiter(filePath);
    }

    /**
     * Creates a source that reads events from standard input.
     *
     * <p>Useful for interactive processing or shell pipeline integration.</p>
     *
     * @return source that reads events from standard input
     */
    public static VoltStreamSource<String> stdin() {
        return new StdinSource();
    }


}
