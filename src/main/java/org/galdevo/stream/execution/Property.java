package org.galdevo.stream.execution;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for property manipulation.
 *
 */
public final class Property {

    private static final Logger LOG  = LoggerFactory.getLogger("CONFIG");

    /**
     * Matches only a whole "${name}" token; the name may hold letters, digits, '.', '_' and '-'.
     * "${a.b}" yields "a.b", while "${a b}" or "x${a}" does not match.
     */
    private static final String regex =  "^\\$\\{([a-zA-Z0-9._\\-]+)}$";
    private static final Pattern pattern = Pattern.compile(regex);

    private Property() { }

    /**
     * get a list of property from the provided key, split by comma
     *
     * @param key property name
     * @return non-empty split string
     */
    public static Set<String> extractSafeList(String key) {
        Objects.requireNonNull(key);

        // With no such property the key text itself is split, so "a, b,,a" gives {"a","b"}; blanks
        // and duplicates are dropped and order is lost.
        return Arrays.stream(extractSafe(key).split(",")).map(String::trim)
                .filter(((Predicate<String>) String::isEmpty).negate())
                .collect(Collectors.toSet());
    }

    /**
     * Extracted the property from the system property or return the key itself if not found.
     *
     * @param key propertyName
     * @return the system property or the key
     */
    public static String extractSafe(String key) {
        return extractSafe(key, key);
    }

    /**
     * Extracted the property from the system property or return the default value if not found.
     *
     * @param key propertyName
     * @param defaultValue an optional default value to be set if absent
     * @return the system property or the default value
     */
    public static String extractSafe(String key, String defaultValue) {
        return extractSafe(key, defaultValue, false);
    }

    /**
     * Extract the property and resolve its value from the default value or key.
     *
     * @param key          key name
     * @param defaultValue the default value to get
     * @param obfuscateLog true when the value should be obfuscated for the log output
     * @return the property value
     */
    public static String extractSafe(String key, String defaultValue, boolean obfuscateLog) {

        String name = key;
        String value = defaultValue;

        // A null key skips lookup entirely and yields defaultValue, logged under the name null.
        if (key != null) {
            key = key.trim();
            name = key;
            if (!key.isEmpty()) {
                String val = System.getProperty(key);
                if (val != null) {
                    value = val;
                } else if (key.startsWith("${") && key.endsWith("}")) {
                    Matcher matcher = pattern.matcher(key);
                    if (matcher.matches()) {
                        name = matcher.group(1);
                        value = System.getProperty(name, defaultValue);
                    } else {
                        // A key shaped like "${...}" whose name fails the pattern is rejected
                        // rather than falling back to the default.
                        throw new IllegalArgumentException("Could not extract property from " + key);
                    }
                }
            }
        }

        // The log shows the resolved name, e.g. "x" for key "${x}".
        LOG.debug("Resolved property {} with value {}", name, obfuscateLog ? "***" : value);
        return value;
    }
}
