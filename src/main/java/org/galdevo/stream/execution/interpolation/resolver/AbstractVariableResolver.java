package org.galdevo.stream.execution.interpolation.resolver;

import org.galdevo.stream.execution.interpolation.InterpolationException;

/**
 * Abstract base class for VariableResolver implementations.
 */
public abstract class AbstractVariableResolver implements VariableResolver {
    /**
     * Result of parsing "name" or "name:default"; required is true exactly when no default text
     * follows the colon.
     */
    protected record ExpressionParts(String name, String defaultValue, boolean required) {
        /**
         * Checks if this expression has a default value.
         *
         * @return true if a default value is specified, false otherwise
         */
        public boolean hasDefault() {
            return defaultValue != null;
        }
    }

    protected ExpressionParts parseExpression(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            throw InterpolationException.invalidSyntax(expression);
        }

        String trimmed = expression.trim();
        // Only the first colon splits, so a default may contain colons: "db.url:jdbc:x" gives name
        // "db.url" and default "jdbc:x".
        int colonIndex = trimmed.indexOf(':');

        if (colonIndex == -1) {
            // No default value specified
            return new ExpressionParts(trimmed, null, true);
        } else {
            // A leading colon, as in ":x", yields an empty name; this method does not reject it.
            String name = trimmed.substring(0, colonIndex).trim();
            // The default is not trimmed, so leading and trailing spaces after the colon stay in
            // the value, unlike the name.
            String remainder = trimmed.substring(colonIndex + 1);

            // "name:" parses the same as "name", as a required variable with no default, so an
            // empty default cannot be written.
            if (remainder.isEmpty()) {
                // Colon without value means required but empty defaultValue is treated as required
                return new ExpressionParts(name, null, true);
            } else {
                // Has default value, so not required
                return new ExpressionParts(name, remainder, false);
            }
        }
    }

    /**
     * Checks if an expression starts with the given prefix.
     *
     * @param expression the expression to check
     * @param prefix     the prefix to look for
     * @return true if the expression starts with the prefix
     */
    protected boolean matchesPrefix(String expression, String prefix) {
        if (expression == null || prefix == null) {
            return false;
        }

        return expression.trim().startsWith(prefix);
    }

    /**
     * Removes the given prefix from an expression.
     *
     * @param expression the expression to process
     * @param prefix     the prefix to remove
     * @return the trimmed expression without the prefix
     * @throws InterpolationException if the expression does not start with the prefix
     */
    protected String removePrefix(String expression, String prefix) {
        if (!matchesPrefix(expression, prefix)) {
            throw InterpolationException.invalidSyntax(expression);
        }
        // The prefix is removed from the trimmed text, so surrounding whitespace never shifts the
        // cut; "  env.X" with prefix "env." gives "X".
        return expression.trim().substring(prefix.length());
    }
}
