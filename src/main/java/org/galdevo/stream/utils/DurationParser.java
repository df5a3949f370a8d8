package org.galdevo.stream.utils;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts configuration values of several shapes into a Duration; anything other than null,
 * Duration, Integer, Long or String is rejected.
 */
public class DurationParser {
    // Pattern for simplified formats like "5s", "100ms", "1h", "10m"
    // d -> day
    // h -> hour
    // m -> minute
    // s -> second
    // ms -> millisecond
    private static final Pattern SIMPLE_DURATION_PATTERN = Pattern.compile("^\\s*(\\d+)(ms|s|m|h|d)\\s*$");

    public static Duration parse(Object duration) {
        if (duration == null) {
            throw new IllegalArgumentException("Input duration object cannot be null.");
        }
        if (duration instanceof Duration asDuration) {
            return asDuration;
        }
        // Bare numbers are read as milliseconds, so 1500 becomes 1.5 seconds, not 1500 seconds.
        if (duration instanceof Integer asInteger) {
            return Duration.ofMillis(asInteger);
        }
        if (duration instanceof Long asLong) {
            return Duration.ofMillis(asLong);
        }
        if (duration instanceof String asString) {
            return parse(asString);
        }
        throw new IllegalArgumentException("Unsupported configuration type: " + duration);
    }

    private static Duration parse(String durationString) {
        if (durationString.isEmpty()) {
            throw new IllegalArgumentException("Input duration string cannot be empty.");
        }
        // Simple forms are tried first; only a string that fails the regex falls through to
        // ISO-8601 parsing.
        Matcher matcher = SIMPLE_DURATION_PATTERN.matcher(durationString);
        if (matcher.matches()) {
            String valueStr = matcher.group(1);
            String unit = matcher.group(2);
            // The regex allows digits only, so a very long digit run can still overflow long and
            // throw NumberFormatException rather than DateTimeParseException.
            long value = Long.parseLong(valueStr);

            // The regex alternation lists "ms" before "m" and "s", so "100ms" is read as
            // milliseconds and never as 100 minutes plus a stray "s".
            return switch (unit) {
                case "s" -> Duration.ofSeconds(value);
                case "ms" -> Duration.ofMillis(value);
                case "m" -> Duration.ofMinutes(value);
                case "h" -> Duration.ofHours(value);
                case "d" -> Duration.ofDays(value);
                default ->
                    // This case should ideally not be reached because the regex
                    // will prevent any other units from matching.
                        throw new DateTimeParseException("Unrecognized simple duration unit: " + unit, durationString, 0);
            };
        }
        // Leading and trailing whitespace is accepted by the regex but not by Duration.parse, so "
        // PT5S " fails here.
        try {
            // This is a more flexible approach that handles more complex ISO-8601
            // durations not using a regex.
            return Duration.parse(durationString);
        } catch (DateTimeParseException e) {
            // Provide a more informative error message by combining both exceptions.
            throw new DateTimeParseException(
                    String.format(
                            "String cannot be parsed to a Duration: '%s'.\n" +
                                    "It does not match simple formats (e.g., '5s', '100ms', '2h', '3d')\nor standard ISO-8601 format (e.g., 'PT20.345S', 'P2D').",
                            durationString),
                    durationString,
                    e.getErrorIndex(),
                    e);
        }
    }
}
