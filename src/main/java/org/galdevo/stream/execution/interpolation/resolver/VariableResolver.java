package org.galdevo.stream.execution.interpolation.resolver;

import org.galdevo.stream.execution.interpolation.InterpolationException;

/**
 * A resolver answers canResolve before resolve is called, so resolve may assume the expression
 * carries its own syntax.
 */
public interface VariableResolver {
    /**
     * Determines whether this resolver can handle the given variable expression.
     * <p>
     * This method should perform a quick check to determine if this resolver
     * is responsible for the given expression without actually resolving it.
     * </p>
     *
     * @param expression the variable expression to check
     * @return true if this resolver can handle the expression, false otherwise
     */
    boolean canResolve(String expression);

    /**
     * Resolves the given variable expression to its corresponding value.
     *
     * @param expression the variable expression to resolve
     * @return the resolved value
     * @throws InterpolationException if there's an error during resolution
     */
    Object resolve(String expression);

    /**
     * Validates the input object before interpolation processing begins.
     */
    default void validate(Object input) throws InterpolationException {
    }
}
