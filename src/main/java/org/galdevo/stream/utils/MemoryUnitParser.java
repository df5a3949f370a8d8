/*
 * Converts a configuration value into a MemoryUnit: a MemoryUnit passes through, an Integer is a
 * byte count, a Long is refused, and a String is parsed case-insensitively as an optional whole
 * number, an optional fraction of at most two digits and an optional unit from b to tb. A fraction
 * is handled by stepping down one unit: calculateWithDecimal folds it into a whole count of the
 * next smaller unit, and the unit switch builds the MemoryUnit from that smaller unit.
 */
package org.galdevo.stream.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galdevo.stream.api.Strings;

/**
 * Memory unit parser supports two decimal places.
 *
 */
public class MemoryUnitParser {
    /**
     * Every group is optional, so a whitespace-only string matches with no number and no unit and
     * yields zero bytes; group 2 is the integer part, group 4 the fraction digits, group 5 the
     * unit.
     */
    private static final Pattern NOT_SO_SIMPLE_MEMORY_UNIT_PATTERN =
            Pattern.compile("^\\s*((\\d+)?(\\.(\\d+))?(b|kb|mb|gb|tb)?)\\s*$");

    public static MemoryUnit parse(Object memoryUnit) {
        if (memoryUnit == null) {
            throw new IllegalArgumentException("Input memory unit object cannot be null.");
        }
        if (memoryUnit instanceof MemoryUnit memory) {
            return memory;
        }
        if (memoryUnit instanceof Integer intValue) {
            return MemoryUnit.ofBytes(intValue);
        }
        if (memoryUnit instanceof Long longValue) {
            throw new IllegalArgumentException("Cannot parse long value: " + longValue +
                    ". Use int|string represenatation");
        }
        if (memoryUnit instanceof String text) {
            return parse(text);
        }
        throw new IllegalArgumentException("Unsupported configuration type: " + memoryUnit);
    }

    private static MemoryUnit parse(String theString) {
        if (theString.isEmpty()) {
            throw new IllegalArgumentException("Input duration string cannot be empty.");
        }
        Matcher matcher = NOT_SO_SIMPLE_MEMORY_UNIT_PATTERN.matcher(theString.toLowerCase());
        if (matcher.matches()) {
            String valueStr = matcher.group(2);
            // A missing integer part, as in ".5mb", counts as zero.
            if (valueStr == null) {
                valueStr = "0";
            }
            String decimalStr = matcher.group(4);
            String unit = matcher.group(5);
            // This parse sits outside the try below, so a number beyond the int range escapes as a
            // plain NumberFormatException rather than the precision message.
            int value = Integer.parseInt(valueStr);
            if (Strings.emptyToNull(unit) == null) {
                return MemoryUnit.ofBytes(value);
            }
            try {
                return switch (unit) {
                    case "b" -> {
                        int withDecimal = calculateWithDecimal(value, decimalStr);
                        // A fraction on bytes yields a larger withDecimal and is rejected; "5.0b" is
                        // allowed since a zero fraction keeps withDecimal equal to value.
                        if (withDecimal > value) {
                            throw new IllegalArgumentException("Bytes cannot be represented as double");
                        }
                        yield MemoryUnit.ofBytes(value);
                    }
                    case "kb" -> {
                        int withDecimal = calculateWithDecimal(value, decimalStr);
                        // For "1.5kb", withDecimal is 1*1024 + 512 = 1536, larger than 1, so the
                        // result is 1536 bytes; "2kb" keeps withDecimal at 2 and gives two
                        // kilobytes.
                        yield withDecimal > value ?
                                MemoryUnit.ofBytes(withDecimal) :
                                MemoryUnit.ofKiloBytes(value);
                    }
                    case "mb" -> {
                        int withDecimal = calculateWithDecimal(value, decimalStr);
                        // The fractional path stays one unit lower: "1.5mb" becomes 1536
                        // kilobytes, that is 1572864 bytes.
                        yield withDecimal > value ?
                                MemoryUnit.ofKiloBytes(withDecimal) :
                                MemoryUnit.ofMegaBytes(value);
                    }
                    case "gb" -> {
                        int withDecimal = calculateWithDecimal(value, decimalStr);
                        yield withDecimal > value ?
                                MemoryUnit.ofMegaBytes(withDecimal) :
                                MemoryUnit.ofGigaBytes(value);
                    }
                    case "tb" -> {
                        int withDecimal = calculateWithDecimal(value, decimalStr);
                        yield withDecimal > value ?
                                MemoryUnit.ofGigaBytes(withDecimal) :
                                MemoryUnit.ofTeraBytes(value);
                    }
                    default ->
                            // This case should ideally not be reached because the regex
                            // will prevent any other units from matching.
                            throw new IllegalArgumentException("Unsupported memory unit type: " + unit +
                                    ", the given string " + theString);
                };
            } catch (NumberFormatException e) {
                // Reached when calculateWithDecimal rejects more than two fraction digits, as in
                // "1.125kb".
                throw new IllegalArgumentException("Invalid value: " + theString +
                        ". The precision must be less than 3 digits");
            }
        }
        // Strings the pattern rejects, such as "5 kb" with an inner space or an unknown suffix
        // like "pb", end here.
        throw new IllegalArgumentException("Unsupported memory unit string: " + theString);
    }

    /**
     * Returns value unchanged when there is no fraction or it is all zeros, otherwise value in the
     * next smaller unit: value times 1024 plus the fraction times 1024 rounded down.
     */
    private static int calculateWithDecimal(int value,
                                            String decimalString)
            throws NumberFormatException {
        if (Strings.emptyToNull(decimalString) != null) {
            if (decimalString.length() > 2) {
                throw new NumberFormatException("The precision is invalid. " +
                        "It must be less or equal to 2 digits");
            }
            // Prefixing "0." turns the digits into a fraction, so "25" becomes 0.25; with at most
            // two digits the smallest non-zero fraction, 0.01, still adds floor(10.24) = 10, so
            // any non-zero fraction makes the result exceed value.
            double decimal = Double.parseDouble("0." + decimalString);
            if (decimal < 0) {
                throw new IllegalArgumentException("Invalid decimal value: " + decimal +
                        ". It must be positive");
            }
            if (decimal == 0) {
                return value;
            }
            decimal = decimal * MemoryUnit.Unit.KB.getMultiplier();
            return (value * (int) MemoryUnit.Unit.KB.getMultiplier()) + (int) Math.floor(decimal);
        }
        return value;
    }
}
