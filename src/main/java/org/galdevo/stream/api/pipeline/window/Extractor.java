package org.galdevo.stream.api.pipeline.window;

import java.util.function.Function;

/**
 * Extracts a value, such as a window's partition key, from an event.
 *
 * @param <E> the type of the events
 * @param <K> the type of the extracted value
 */
@FunctionalInterface
public interface Extractor<E, K> extends Function<E, K> {
}
