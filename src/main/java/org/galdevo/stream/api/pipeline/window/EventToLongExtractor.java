package org.galdevo.stream.api.pipeline.window;

/**
 * Extracts a Long key from an event.
 *
 * @param <E> the type of the events
 */
@FunctionalInterface
public interface EventToLongExtractor<E> extends Extractor<E, Long> {
}
