package org.galdevo.stream.execution.interpolation;

import org.galdevo.stream.api.VoltEnvironment;

/**
 * Exception thrown when parameter interpolation fails in the GaldeVo Stream system.
 * <p>
 * This exception is thrown when errors are encountered during the interpolation process, such as:
 * </p>
 * <ul>
 *   <li>Variable resolution failures</li>
 *   <li>Invalid interpolation syntax</li>
 *   <li>Missing required variables</li>
 *   <li>Illegal values returned by a resolver</li>
 * </ul>
 */
public class InterpolationException extends VoltEnvironment.VoltStreamException {
    /**
     * Held as Object rather than String because the two-argument constructor and
     * illegalInterpolation accept any value, such as a non-string value a resolver returned.
     */
    private final Object expression;
    private final String reason;

    /**
     * Creates a new InterpolationException with the specified details.
     *
     * @param expression the expression that failed to interpolate
     * @param reason     the reason for the failure
     */
    public InterpolationException(Object expression, String reason) {
        // The expression is formatted with %s, so a null expression appears as "null" in the
        // message instead of failing here.
        super(String.format("Interpolation failed for expression '%s': %s", expression, reason));
        this.expression = expression;
        this.reason = reason;
    }

    /**
     * Creates a new InterpolationException with the specified details and cause.
     *
     * @param expression the expression that failed to interpolate
     * @param reason     the reason for the failure
     * @param cause      the underlying cause
     */
    public InterpolationException(String expression, String reason, Throwable cause) {
        super(String.format("Interpolation failed for expression '%s': %s", expression, reason), cause);
        this.expression = expression;
        this.reason = reason;
    }

    /**
     * Returns the expression that failed to interpolate.
     *
     * @return the failed expression
     */
    public Object getExpression() {
        return expression;
    }

    /**
     * Returns the reason for the interpolation failure.
     *
     * @return the failure reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * The factories return the exception rather than throw it, so call sites write "throw
     * InterpolationException.fail(...)" and the compiler sees the branch end.
     */
    public static InterpolationException fail(Object expression, String msg) {
        return new InterpolationException(expression, msg);
    }

    /**
     * Used when a resolver's result cannot be accepted; the rejected value itself is kept as the
     * expression.
     */
    public static InterpolationException illegalInterpolation(Object interpolated) {
        return new InterpolationException(interpolated, "resolver returned illegal value");
    }

    public static InterpolationException requiredVariableMissing(String expression) {
        return new InterpolationException(expression, "required variable is missing or empty");
    }

    public static InterpolationException invalidSyntax(String expression) {
        return new InterpolationException(expression, "invalid interpolation syntax");
    }

    public static InterpolationException noResolverFound(String expression) {
        return new InterpolationException(expression, "no suitable resolver found");
    }
}
