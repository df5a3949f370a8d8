package org.galdevo.stream.api.pipeline.window;

/**
 * Defines the aggregate a window computes over its events; windows take its definition as a
 * {@code Consumer<VoltAggregateBuilder<E>>}.
 *
 * @param <E> the type of the events
 */
public interface VoltAggregateBuilder<E> {
}
