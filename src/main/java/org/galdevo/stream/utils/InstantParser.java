/*
 * Turns a configuration value into an Instant: an Instant passes through, a Long counts epoch
 * milliseconds and a String is read as an ISO date-time; any other type, Integer included, is
 * rejected.
 */
package org.galdevo.stream.utils;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

public class InstantParser {
    public static Instant parse(Object given) {
        if (given == null) {
            throw new IllegalArgumentException("Input object cannot be null.");
        }
        if (given instanceof Instant asInstant) {
            return asInstant;
        }
        if (given instanceof Long millis) {
            return Instant.ofEpochMilli(millis);
        }
        if (given instanceof String text) {
            // Instant.from needs an offset or zone in the parsed text, so a local date-time
            // without one parses but then throws.
            return Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(text));
        }
        throw new IllegalArgumentException("Unsupported configuration type: " + given);
    }
}
