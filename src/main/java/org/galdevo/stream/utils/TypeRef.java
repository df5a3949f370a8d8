package org.galdevo.stream.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Enables capture of generic type information (i.e. {@code Class<List<T>>})
 * at runtime.
 * <p>
 * Intended to be used as an anonymous subclass:
 * <pre>{@code
 * Type type = new TypeRef<List<String>>() {}.getType()}</pre>
 * <p>
 * This class method will be used to create a subclass of this class
 * whose source superclass contains generic type information.
 */
public abstract class TypeRef<T> {
    /**
     * The type argument captured from the anonymous subclass's generic superclass.
     */
    private final Type type;

    /**
     * Creates an instance of this generic class while carrying
     * the downstream generic type information with it. Retrieved
     * by {@link #getType()}.
     */
    public static <T> TypeRef<T> typeOf() {
        // Inside this generic method T is a type variable, so the captured type is that variable,
        // not the caller's concrete type.
        return new TypeRef<T>() {
        };
    }

    /**
     * Subclasses can be instantiated only with this constructor.
     * <p>
     * In case of raw class instantiation (i.e. {@code new TypeRef<List>()} raises
     * an exception.
     *
     * @throws RuntimeException throws runtime error if this class is raw.
     */
    @SuppressWarnings("unchecked")
    protected TypeRef() {
        final Type superClass = this.getClass().getGenericSuperclass();

        // A raw subclass has a plain Class as superclass and carries no argument to capture.
        if (superClass instanceof ParameterizedType) {
            // Only the first argument is read; TypeRef has a single type parameter.
            type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        } else {
            throw new RuntimeException(
					"""
							TypeRef construction failed: %s is not parameterized.
							Use `new TypeRef<YourType>() {}` instead of raw TypeRef.
							"""
							.formatted(this.getClass().getName()));
        }
    }

    /**
     * Returns the internal type of the reference.
     */
    public Type getType() {
        return type;
    }
}
