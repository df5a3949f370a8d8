/*
 * Treats null and the empty string alike: isNullOrEmpty tests for both, and emptyToNull maps both
 * to null.
 */
package org.galdevo.stream.api;

/**
 * Helpers for possibly empty strings.
 */
public final class Strings {

    private Strings() {
    }

    public static String emptyToNull(String value) {
        return isNullOrEmpty(value) ? null : value;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
