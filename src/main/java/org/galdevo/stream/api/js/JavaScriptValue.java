package org.galdevo.stream.api.js;

import org.galdevo.stream.utils.TypeRef;

/**
 * Adapter interface for wrapping JavaScript values in an engine-agnostic way.
 *
 * <p>This interface allows external modules to work with JavaScript values
 * without directly depending on the engine's SDK.</p>
 *
 */
public interface JavaScriptValue {

    /**
     * Converts this JavaScript value to a Java type.
     *
     * @param <T>  the type to convert to
     * @param type the target class
     * @return the converted value
     */
    <T> T as(Class<T> type);

    /**
     * Converts this JavaScript value to a generic Java type.
     *
     * @param <T>  the type to convert to
     * @param type the target type
     * @return the converted value
     */
    <T> T as(TypeRef<T> type);

    /**
     * Checks if this JavaScript value is {@code null}.
     *
     * @return true if the value is {@code null}, false otherwise
     */
    boolean isNull();
}
