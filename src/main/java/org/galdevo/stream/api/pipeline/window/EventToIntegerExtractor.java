package org.galdevo.stream.api.pipeline.window;

/**
 * Extracts a Integer key from an event.
 *
 * @param <E> the type of the events
 */
@FunctionalInterface
public interface EventToIntegerExtractor<E> extends Extractor<E, Integer> {
}
