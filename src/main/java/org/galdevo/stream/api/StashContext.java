package org.galdevo.stream.api;

/**
 * The values stashed with the event being processed, as scripts see them
 * ({@code context.stash("key", value)}, {@code context.get("key")}).
 */
public interface StashContext {

    void stash(String key, Object value);

    /**
     * The value comes back as Object; the caller casts it.
     */
    Object get(String key);
}
