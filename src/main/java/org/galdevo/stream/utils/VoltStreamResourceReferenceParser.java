/*
 * Converts a configuration value into a VoltStreamResourceReference; only a String is accepted and
 * is handed to fromName as the resource name, while anything else, null included, throws.
 */
package org.galdevo.stream.utils;

import org.galdevo.stream.api.pipeline.VoltStreamResourceReference;

public class VoltStreamResourceReferenceParser {
    /**
     * The cast is unchecked and erased at runtime, so a mismatched C only shows up where the
     * reference is used.
     */
    @SuppressWarnings("unchecked")
    public static <C> VoltStreamResourceReference<C> parseToGeneric(Object given) {
        return (VoltStreamResourceReference<C>) parse(given);
    }

    public static VoltStreamResourceReference<?> parse(Object given) {
        if (given == null) {
            throw new IllegalArgumentException("Cannot convert null to VoltStreamResourceReference.");
        }
        if (given instanceof String name) {
            return VoltStreamResourceReference.fromName(name);
        }
        throw new IllegalArgumentException("Unsupported configuration type: " +
                given + ". Cannot convert to VoltStreamResourceReference.");
    }
}
