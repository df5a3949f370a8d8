package org.galdevo.stream.api.pipeline.window;

/**
 * Extracts a String key from an event.
 *
 * @param <E> the type of the events
 */
@FunctionalInterface
public interface EventToStringExtractor<E> extends Extractor<E, String> {
}
