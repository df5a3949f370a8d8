package org.galdevo.stream.api.js;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.galdevo.stream.api.StashContext;

/**
 * A JavaScript language engine that resolves named functions so they can be
 * used as Volt stream processor operators from non-JVM configuration styles
 * such as YAML or TOML.
 *
 * <p>Implementations should be <em>thread-safe</em>: the engine is shared across the entire
 * pipeline while it is being constructed and is responsible for compiling,
 * caching, and reusing the script's functions.</p>
 *
 *
 */
public interface JavaScriptEngine extends AutoCloseable {

    /**
     * Functional interface for an interpreted JavaScript function producing a
     * value from a single input.
     *
     * <p>Typically used for {@code map} operations.</p>
     *
     * @param <T> input type
     * @param <R> return type
     */
    @FunctionalInterface
    interface ContextualFunction<T, R> {
        /**
         * Applies the interpreted JavaScript function to the given input.
         *
         * @param input the stream event
         * @param ctx    the current stream context
         * @return the result from the interpreted function
         */
        R apply(T input, StashContext ctx);
    }

    /**
     * Functional interface for an interpreted JavaScript function combining
     * an input event and an argument, producing a value.
     *
     * <p>Typically used for {@code filter}, {@code flatmap}, and {@code enrichment}
     * operations.</p>
     *
     * @param <T> input type
     * @param <U> argument type supplied alongside each input
     * @param <R> return type
     */
    @FunctionalInterface
    interface ContextualBiFunction<T, U, R> {
        /**
         * Applies the interpreted JavaScript function to the given input and argument.
         *
         * @param input the stream event
         * @param arg    the predefined argument (e.g., a static value or configuration setting)
         * @param ctx    the current stream context
         * @return the result from the interpreted function
         */
        R apply(T input, U arg, StashContext ctx);
    }

    /**
     * The resource key under which a {@code JavaScriptEngine} is registered:
     * {@code "javascript-engine"}.
     */
    String RESOURCE_NAME = "javascript-engine";

    /**
     * Resolves a unary {@code function(...)} body identified by function name.
     *
     * <p>Implementations should compile the source lazily and cache it
     * so that repeat lookups are inexpensive.</p>
     *
     * @param <T>         type of the input event
     * @param functionName Name of the function to retrieve for execution
     * @return the resolved function; never {@code null}
     */
    <T> Function<T, JavaScriptValue> function(String functionName);

    /**
     * Resolves a binary {@code function(...)} body identified by function name.
     *
     * @param <T>         type of the input event
     * @param <U>         type of the secondary argument
     * @param functionName Name of the function to retrieve for execution
     * @return the resolved function; never {@code null}
     */
    <T, U> BiFunction<T, U, JavaScriptValue> biFunction(String functionName);

    /**
     * Resolves a unary {@code function(...)} body identified by name.
     *
     * @param <T>         type of the input event
     * @param functionName Name of the function to retrieve for execution
     * @return the resolved function; never {@code null}
     */
    <T> ContextualFunction<T, JavaScriptValue> contextFunction(String functionName);

     /**
     * Resolves a binary {@code function(...)} body identified by function name.
     *
     * <p>Implementations should compile the source lazily and cache it
     * so that repeat lookups are inexpensive.</p>
     *
     * @param <T>         type of the input event
     * @param <U>         type of the secondary argument
     * @param functionName Name of the function to retrieve for execution
     * @return the resolved function; never {@code null}
     */
    <T, U> ContextualBiFunction<T, U, JavaScriptValue> contextBiFunction(String functionName);

}
