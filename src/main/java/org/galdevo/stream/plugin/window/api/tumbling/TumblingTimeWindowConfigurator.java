/*
 * Immutable settings for a tumbling window that closes after a fixed time span and is kept in
 * memory on each worker. Besides the span, it holds an optional key extractor, the required
 * aggregate definition, an optional function that reads each event's own time, and an optional
 * exception handler. The annotations register it as the emitter named tumbling-time-window, backed
 * by the implementation class named there.
 */
package org.galdevo.stream.plugin.window.api.tumbling;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Consumer;
import java.util.function.Function;

import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.Extractor;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.processor.VoltSP;

/**
 * Both windowSpan and aggregateDefinition are flagged as required, matching the two checks in the
 * builder. When eventTimeSupplier is null, the field documentation states that the local machine's
 * processing time is used instead.
 */
@VoltSP.Documentation(
    description = "The $emitter$ creates a-per-worker tumbling time window. In this implementation a window aggregate is stored only in the machine's  memory.\n" +
        " The aggregate is emitted configured sink via a emit point.\n\n" +
        "Based on `VoltAggregateBuilder` each event is transformed into a request.\n" +
        " If `eventTimeSupplier` is provided, it is used to source a time of the event.\n" +
        " Lastly a key can be provided so incoming event is routed to the right local window and aggregated.\n\n" +
        "In case of downstream system error this $emitter$ will re-process events.\n")
@VoltSP.Emitter(
    name = "tumbling-time-window",
    implementation = "org.galdevo.stream.plugin.window.tumbling.TumblingTimeWindow"
)
public record TumblingTimeWindowConfigurator<E>(
    @VoltSP.Documentation.Field(
        description = "Defines window time span, after which the window is closed.",
        required = true
    ) Duration windowSpan,
    @VoltSP.Documentation.Field(
        description = "The key is optional, if set the window will aggregate only events with the same key value. " +
            "The key has to conform to Java equal and hashCode contract."
    ) Extractor<E, ?> keyExtractor,
    @VoltSP.Documentation.Field(
        description = "The aggregate is defined by the provided builder",
        required = true
    ) Consumer<VoltAggregateBuilder<E>> aggregateDefinition,
    @VoltSP.Documentation.Field(
        description = "If provided, the time will be sourced from the event. Otherwise time will be taken from local machine when the event is processed."
    ) Function<E, Instant> eventTimeSupplier,
    @VoltSP.Documentation.Field(
        description = "Custom exception handler enabling interception of all errors related to this emitter."
    ) ExceptionHandler exceptionHandler
) {
}
