/*
 * Tests for the parsers that configuration values pass through: durations, memory sizes, instants,
 * generic type capture, resource references, and property placeholders resolved from system
 * properties. Each parser accepts certain text forms and certain numeric types and rejects the
 * rest, and the tests pin down which exception each rejection throws.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.ParameterizedType;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Set;

import org.galdevo.stream.api.pipeline.VoltStreamResourceReference;
import org.galdevo.stream.execution.Property;
import org.galdevo.stream.utils.DurationParser;
import org.galdevo.stream.utils.InstantParser;
import org.galdevo.stream.utils.MemoryUnit;
import org.galdevo.stream.utils.MemoryUnitParser;
import org.galdevo.stream.utils.TypeRef;
import org.galdevo.stream.utils.VoltStreamResourceReferenceParser;
import org.junit.jupiter.api.Test;

/**
 * J11: the parsers that configuration values go through.
 */
class ParsersTest {

    @Test
    void durationsFromSimpleFormsIsoTextAndNumbers() {
        // Suffix forms, ISO-8601 text and plain numbers are all accepted; a number is read as
        // milliseconds, so 1500 gives 1.5 seconds.
        assertEquals(Duration.ofMillis(100), DurationParser.parse("100ms"));
        assertEquals(Duration.ofMinutes(10), DurationParser.parse("10m"));
        assertEquals(Duration.ofSeconds(20), DurationParser.parse("PT20S"));
        assertEquals(Duration.ofMillis(1500), DurationParser.parse(1500));
        // Unreadable text gives DateTimeParseException, while a non-integer number gives
        // IllegalArgumentException.
        assertThrows(DateTimeParseException.class, () -> DurationParser.parse("5 parsecs"));
        assertThrows(IllegalArgumentException.class, () -> DurationParser.parse(1.5));
    }

    @Test
    void memoryUnitsMoveAFractionOneUnitDown() {
        assertEquals(MemoryUnit.ofMegaBytes(2), MemoryUnitParser.parse("2MB"));
        // A fraction moves one unit down: 1.5kb is 1.5 × 1024 = 1536 bytes. The unit's case does
        // not matter, and toString prints two decimals.
        assertEquals(MemoryUnit.ofBytes(1536), MemoryUnitParser.parse("1.5kb"));
        assertEquals(MemoryUnit.ofBytes(42), MemoryUnitParser.parse(42));
        assertEquals("1.50KB", MemoryUnit.ofBytes(1536).toString());
        // Three decimal digits are rejected, and "5.5b" fails too, since bytes have no lower unit.
        IllegalArgumentException precision = assertThrows(IllegalArgumentException.class, () -> MemoryUnitParser.parse("1.123gb"));
        assertEquals("Invalid value: 1.123gb. The precision must be less than 3 digits", precision.getMessage());
        assertThrows(IllegalArgumentException.class, () -> MemoryUnitParser.parse("5.5b"));
        // An Integer such as 42 is accepted as a byte count, but a Long is rejected.
        assertThrows(IllegalArgumentException.class, () -> MemoryUnitParser.parse(5L));
        assertThrows(IllegalArgumentException.class, () -> MemoryUnitParser.parse("5 pb"));
    }

    @Test
    void instantsFromEpochMillisAndZonedText() {
        // A Long is read as epoch milliseconds, but an Integer of the same value is rejected, so
        // the boxed type matters.
        assertEquals(Instant.ofEpochMilli(1000), InstantParser.parse(1000L));
        assertEquals(Instant.parse("2024-01-02T03:04:05Z"), InstantParser.parse("2024-01-02T03:04:05Z"));
        assertThrows(IllegalArgumentException.class, () -> InstantParser.parse(1000));
    }

    @Test
    void typeRefCapturesTheGenericType() {
        // The trailing {} makes an anonymous subclass, and Java records the type arguments of a
        // superclass in the class file, which is what lets List<String> be recovered at runtime.
        ParameterizedType type = (ParameterizedType) new TypeRef<List<String>>() {}.getType();
        assertEquals(List.class, type.getRawType());
        assertEquals(String.class, type.getActualTypeArguments()[0]);
    }

    @Test
    void resourceReferencesAreParsedFromNamesOnly() {
        // Only a name is accepted; a number such as 7 is rejected.
        VoltStreamResourceReference<?> reference = VoltStreamResourceReferenceParser.parse("cache");
        assertEquals("cache", reference.name());
        assertThrows(IllegalArgumentException.class, () -> VoltStreamResourceReferenceParser.parse(7));
    }

    @Test
    void propertiesResolveFromSystemPropertiesOrFallBack() {
        // System properties are shared by the whole JVM, so the finally block clears this one for
        // the tests that follow.
        System.setProperty("parsers.test.hosts", "a, b,,a");
        try {
            // "a, b,,a" gives {a, b}: entries are trimmed, the empty entry is dropped and the
            // repeated "a" collapses into the set.
            assertEquals(Set.of("a", "b"), Property.extractSafeList("${parsers.test.hosts}"));
            // An unset property falls back to the given default. Text without ${} is returned
            // unchanged, and a space inside the placeholder is invalid.
            assertEquals("fallback", Property.extractSafe("${parsers.test.missing}", "fallback"));
            assertEquals("plain.key", Property.extractSafe("plain.key"));
            assertThrows(IllegalArgumentException.class, () -> Property.extractSafe("${not valid}"));
        } finally {
            System.clearProperty("parsers.test.hosts");
        }
    }
}
