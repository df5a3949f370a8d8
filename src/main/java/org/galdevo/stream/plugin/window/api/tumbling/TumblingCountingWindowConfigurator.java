/*
 * Immutable settings for a tumbling window that closes after a set number of events and is kept in
 * memory on each worker. It carries the event limit, an optional key extractor that routes events
 * to separate windows, the aggregate definition callback and an optional exception handler. The
 * annotations register it as the emitter named tumbling-count-window, backed by the implementation
 * class named there.
 */
package org.galdevo.stream.plugin.window.api.tumbling;

import java.util.function.Consumer;

import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.Extractor;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.processor.VoltSP;

/**
 * Only aggregateDefinition is flagged as required. When the builder is not given the other values,
 * maxEventsPerWindow is 0 and keyExtractor and exceptionHandler are null.
 */
@VoltSP.Documentation(
    description = "The $emitter$ creates a-per-worker tumbling count window. In this implementation a window aggregate is stored only in the machine's  memory.\n" +
        " The aggregate is emitted to configured sink via a emit point.\n\n" +
        "Based on `VoltAggregateBuilder` each event is transformed into a request.\n" +
        " Lastly a key can be provided so incoming event is routed to the right local window and aggregated.\n\n" +
        "In case of downstream system error this $emitter$ will re-process events.\n")
@VoltSP.Emitter(
    name = "tumbling-count-window",
    implementation = "org.galdevo.stream.plugin.window.tumbling.TumblingCountWindow"
)
public record TumblingCountingWindowConfigurator<E>(
    @VoltSP.Documentation.Field(
        description = "Defines how many events this window can accumulate before it gets closed. Must be greater than 0"
    ) int maxEventsPerWindow,
    @VoltSP.Documentation.Field(
        description = "The key is optional, if set the window will aggregate only events with the same key value. " +
            "The key has to conform to Java equal and hashCode contract."
    ) Extractor<E, ?> keyExtractor,
    @VoltSP.Documentation.Field(
        description = "The aggregate is defined by the provided builder",
        required = true
    ) Consumer<VoltAggregateBuilder<E>> aggregateDefinition,
    @VoltSP.Documentation.Field(
        description = "Custom exception handler enabling interception of all errors related to this emitter."
    ) ExceptionHandler exceptionHandler
) {
}
