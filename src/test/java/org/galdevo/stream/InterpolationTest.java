/*
 * Builds a minimal resolver on AbstractVariableResolver and checks the helpers it inherits. These
 * are prefix matching, prefix removal, splitting a name from an optional default, and exceptions
 * that carry the expression and the reason.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.galdevo.stream.execution.interpolation.InterpolationException;
import org.galdevo.stream.execution.interpolation.resolver.AbstractVariableResolver;
import org.junit.jupiter.api.Test;

/**
 * J12: a variable resolver built on AbstractVariableResolver.
 */
class InterpolationTest {

    /**
     * Resolves "env.NAME[:default]" from a fixed map, as a resolver of the library would.
     */
    static class MapResolver extends AbstractVariableResolver {
        /**
         * HOST is the only known variable; any other name falls back to the default or fails.
         */
        private final Map<String, String> values = Map.of("HOST", "db.local");

        @Override
        public boolean canResolve(String expression) {
            // matchesPrefix tolerates leading spaces, as "  env.HOST" is accepted.
            return matchesPrefix(expression, "env.");
        }

        @Override
        public Object resolve(String expression) {
            // The part after "env." is split at the first colon into a name and an optional
            // default. For example, "URL:jdbc:x:1" gives name URL and default "jdbc:x:1".
            ExpressionParts parts = parseExpression(removePrefix(expression, "env."));
            String value = values.get(parts.name());
            if (value != null) {
                return value;
            }
            // An empty default, as in "env.URL:", counts as none, so that expression ends in the
            // missing-variable error.
            if (parts.hasDefault()) {
                return parts.defaultValue();
            }
            // The exception keeps the whole expression, prefix included, and getExpression returns
            // it.
            throw InterpolationException.requiredVariableMissing(expression);
        }
    }

    private final MapResolver resolver = new MapResolver();

    @Test
    void resolvesNamesAndDefaults() {
        assertTrue(resolver.canResolve("  env.HOST"));
        assertFalse(resolver.canResolve("sys.HOST"));
        assertEquals("db.local", resolver.resolve("env.HOST"));
        assertEquals("jdbc:x:1", resolver.resolve("env.URL:jdbc:x:1"));
    }

    @Test
    void failuresNameTheExpressionAndTheReason() {
        InterpolationException missing = assertThrows(InterpolationException.class, () -> resolver.resolve("env.URL:"));
        assertEquals("Interpolation failed for expression 'env.URL:': required variable is missing or empty", missing.getMessage());
        assertEquals("env.URL:", missing.getExpression());

        // An expression without the env. prefix fails in the helper calls before any lookup, with
        // the reason "invalid interpolation syntax".
        InterpolationException syntax = assertThrows(InterpolationException.class, () -> resolver.resolve("sys.HOST"));
        assertEquals("invalid interpolation syntax", syntax.getReason());
        // A blank name after the prefix also ends in InterpolationException.
        assertThrows(InterpolationException.class, () -> resolver.resolve("env. "));
    }
}
