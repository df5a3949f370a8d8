package org.galdevo.stream.api;

import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.sink.BlackholeSink;
import org.galdevo.stream.sink.FileSink;
import org.galdevo.stream.sink.MemorySink;
import org.galdevo.stream.sink.SingleFileSink;
import org.galdevo.stream.sink.SingleFileSinkConfig;
import org.galdevo.stream.sink.StdoutSink;

/**
 * Pre-configured sink connectors for common output formats and data
 * destinations.
 *
 * <p>Use {@code Sinks} to instantiate sinks that consume stream events and write them to various destinations.
 * Sinks are terminal operators that execute side effects like writing to files, streaming to standard output,
 * or collecting data in memory.</p>
 *
 * <p><b>Usage with Pipeline:</b></p>
 * <pre>{@code
 * import static org.galdevo.stream.api.Sinks.*;
 *
 * stream.terminateWith(stdout());              // Write to console
 * stream.terminateWith(blackhole());         // Discard events
 * stream.terminateWith(collection());        // Store in memory
 * stream.terminateWith(consume(evt -> tx.accept(evt)));  // Custom logic
 * }</pre>
 *
 *
 */
public final class Sinks {
    /**
     * Creates a sink that writes all events to standard output.
     *
     * <p>Useful choice for debugging, demonstrations,
     * and console-based workflows.</p>
     *
     * @return sink that prints events to standard output
     */
    public static StdoutSink stdout() {
        return new StdoutSink();
    }

    /**
     * Creates a sink that discards all events without any output.
     *
     * <p>This terminal discards all events passed to it, guaranteeing that no outputs is provided during the run.
     * This can be useful to disable all outputs from a source, and enable just metric outputs.</p>
     *
     * @param <T> event type (preserves type information for API consistency)
     * @return sink that discards all events
     */
    public static <T> BlackholeSink<T> blackhole() {
        return new BlackholeSink<>();
    }

    /**
     * Creates a sink that stores all events in an in-memory collection.
     *
     * <p>Useful for testing, result validation, and processing accumulated stream results
     * after pipeline execution completes.</p>
     *
     * <p><b>Memory usage:</b> All events are retained in memory. Not suitable for high-volume unbounded streams.</p>
     *
     * @param <T>        event type to collect
     *
     * @return sink that accumulates events in memory
     */
    public static <T> MemorySink<T> collection() {
        return new MemorySink<>();
    }

    /**
     * Creates a sink that implements custom consumption logic.
     *
     * <p>Accepts a {@link java.util.function.Consumer} for processing individual events or
     * accumulating results. Use this sink for lightweight imperative
     * persistence, metrics collection, side-effect execution, and
     * outbound communication handling which have no supported or implemented dedicated sinks.</p>
     *
     * @param <T> event type
     * @param consumer consumer implementation for incoming stream events
     * @return sink that executes user-provided consumer logic
     */
    public static <T> VoltStreamSink<T> consume(java.util.function.Consumer<T> consumer) {
        // The context argument is dropped, so the consumer sees only the event; the consumer
        // itself must handle any concurrency with other batches.
        return (input, ctx) -> consumer.accept(input);
    }

    /**
     * Creates a directory-based sink that writes output files into the given directory.
     *
     * @param <T> event type to persist
     * @param outputDirectory root directory for output files
     * @return sink that writes events to files in the directory
     */

    public static  <T> FileSink<T> directory(String outputDirectory) {
        // The path goes to the sink as given; this call does not create or check the directory.
        return new FileSink<>(outputDirectory);
    }

    /**
     * Creates a sink that writes events to a single file.
     *
     * @param filePath output file path
     * @return sink that writes events to a single file
     */

    public static SingleFileSink file (String filePath) {
        // Only the file path is set on the config; every other single-file setting keeps its
        // config default.
        return new SingleFileSink(new SingleFileSinkConfig(filePath));
    }
}
