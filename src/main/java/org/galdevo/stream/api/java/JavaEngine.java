package org.galdevo.stream.api.java;

import java.util.function.Function;

/**
 * A language engine that resolves named functions so they can be used as
 * Volt stream processor operations from non-JVM configuration styles such
 * as YAML or TOML.
 *
 * <p>Implementations should be <em>thread-safe</em>. A single engine
 * instance is shared across the entire pipeline during its creation and
 * is responsible for compiling, caching, and reusing functions.</p>
 *
 *
 */
public interface JavaEngine {

    /**
     * The resource key under which a {@code JavaEngine} is registered:
     * {@code "java-engine"}.
     */
    String RESOURCE_NAME = "java-engine";

    /**
     * Resolves a function whose body is identified by {@code functionName}.
     *
     * <p>Implementations should resolve or compile the function lazily and
     * cache the resulting function object so that repeat lookups are inexpensive.</p>
     *
     * @param <T>          type of the input event
     * @param functionName engine-specific identifier for the body to execute
     * @return the resolved function; never {@code null}
     */
    <T> Function<T, Object> function(String functionName);

    /**
     * Releases the resources held by the engine.
     *
     * <p>Closes the engine and its underlying context and resources.</p>
     */
    void close();
}
