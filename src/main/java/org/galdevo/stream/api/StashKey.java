package org.galdevo.stream.api;

/**
 * The key of a value stashed with an event.
 *
 * @param <T> the type of the value
 */
public record StashKey<T>(String name, Class<?> type) {

    /**
     * The type may be the raw class of a generic value type, as {@code Map.class} for a map.
     */
    public static <T> StashKey<T> of(String name, Class<?> type) {
        // The class is not checked against T, so the key can promise any T for any class.
        return new StashKey<>(name, type);
    }
}
