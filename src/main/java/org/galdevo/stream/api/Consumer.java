package org.galdevo.stream.api;

/**
 * Receives the items an operator pushes downstream.
 *
 * @param <T> the type of the items
 */
@FunctionalInterface
public interface Consumer<T> {

    /**
     * Called once for each item an operator pushes, as the generate sources do per event.
     */
    void consume(T item);
}
