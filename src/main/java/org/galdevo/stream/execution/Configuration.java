/*
 * Reads settings held as nested maps and lists by dotted path, and ConfigurationPart does this
 * over one node of the tree. findByPath returns another part, so lookups chain, and a path that
 * leads nowhere gives an empty part instead of an exception. The numeric, boolean, list and map
 * conversions share one helper that keeps values already of the target type and otherwise works
 * from their trimmed string form.
 */
package org.galdevo.stream.execution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.galdevo.stream.utils.TypeRef;

/**
 * A configuration read from nested maps, addressed by dotted paths.
 */
public interface Configuration {

    /**
     * Joins the parts with '.' and walks the nested maps along the joined path.
     */
    ConfigurationPart findByPath(String required, String... optional);

    /**
     * Picks the element of the list at the path whose value at the subpath is the given value.
     */
    ConfigurationPart findByPathWithExpression(String required, String subpath, String value);

    /**
     * The value found at a path, which has none when the path leads nowhere. Its conversions
     * accept the value as it is, or as a string.
     */
    final class ConfigurationPart implements Configuration {
        private final Object value;

        public ConfigurationPart(Object value) {
            this.value = value;
        }

        @Override
        public ConfigurationPart findByPath(String required, String... optional) {
            Object current = value;
            // Parts are joined before splitting, so findByPath("a", "b.c") and findByPath("a.b.c")
            // walk the same keys a, b and c.
            String path = Stream.concat(Stream.of(required), Arrays.stream(optional)).collect(Collectors.joining("."));
            for (String key : path.split("\\.")) {
                // Empty keys from doubled or outer dots are skipped, so "a..b" reads as "a.b" and
                // an empty path returns this node's value.
                if (!key.isEmpty()) {
                    // A non-map or a missing key makes current null, and it stays null for the
                    // remaining steps, since null is never a Map.
                    current = current instanceof Map<?, ?> map ? map.get(key) : null;
                }
            }
            return new ConfigurationPart(current);
        }

        @Override
        public ConfigurationPart findByPathWithExpression(String required, String subpath, String expected) {
            if (findByPath(required).getValue() instanceof List<?> elements) {
                for (Object element : elements) {
                    ConfigurationPart part = new ConfigurationPart(element);
                    // Compared as strings, so an element with id 7 matches expected "7"; expected
                    // must not be null, and the first matching element wins.
                    if (expected.equals(part.findByPath(subpath).asString())) {
                        return part;
                    }
                }
            }
            return new ConfigurationPart(null);
        }

        public boolean hasValue() {
            return value != null;
        }

        public Object getValue() {
            return value;
        }

        public boolean isString() {
            return value instanceof String;
        }

        public boolean isInt() {
            return value instanceof Integer;
        }

        public boolean isLong() {
            return value instanceof Long;
        }

        public String asString() {
            return value == null ? null : value.toString();
        }

        public int asInt() {
            return convert(value, Integer.class);
        }

        public long asLong() {
            return convert(value, Long.class);
        }

        /**
         * A missing value is false.
         */
        public boolean asBoolean() {
            // A Boolean passes through; text is true only for "true" in any case, so "yes" or "1"
            // give false.
            return Boolean.TRUE.equals(convert(value, Boolean.class));
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> asList() {
            return (List<T>) asList(Object.class);
        }

        /**
         * A string is taken as a comma separated list.
         */
        public <T> List<T> asList(Class<T> type) {
            // Splitting has no quoting, so "a, b,,c" gives a, b, an empty string and c; each
            // element is then converted, so "1,2" with Integer gives 1 and 2.
            List<?> elements = value instanceof String text ? Arrays.stream(text.split(",")).map(String::trim).toList() : (List<?>) value;
            List<T> result = new ArrayList<>();
            for (Object element : elements) {
                result.add(convert(element, type));
            }
            return result;
        }

        public <K, V> Map<K, V> asMap(Class<K> keyType, Class<V> valueType) {
            // Keeps the source map's order; keys that convert to the same value collapse, as 1 and
            // "1" do with Integer, and the later entry wins.
            Map<K, V> result = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> result.put(convert(key, keyType), convert(item, valueType)));
            return result;
        }

        @SuppressWarnings("unchecked")
        public <T> T orElse(T other) {
            return hasValue() ? (T) value : other;
        }

        @SuppressWarnings("unchecked")
        public <T> void ifPresent(Consumer<T> consumer) {
            if (hasValue()) {
                consumer.accept((T) value);
            }
        }

        public <R> Optional<R> mapToValue(Function<Object, R> mapper) {
            return hasValue() ? Optional.ofNullable(mapper.apply(value)) : Optional.empty();
        }

        /**
         * The value is a function, or the name of a function class with a no-argument constructor.
         */
        @SuppressWarnings("unchecked")
        public <I, R> Function<I, R> asFunction(TypeRef<R> resultType) {
            // resultType is not checked; it only fixes R for the caller.
            return instanceOf(Function.class);
        }

        @SuppressWarnings("unchecked")
        public <I, R> Function<I, R> asFunction(Class<?> resultType) {
            return instanceOf(Function.class);
        }

        @SuppressWarnings("unchecked")
        public <A, B, R> BiFunction<A, B, R> asBiFunction(TypeRef<R> resultType) {
            return instanceOf(BiFunction.class);
        }

        private <F> F instanceOf(Class<F> kind) {
            // Otherwise the value's string is taken as a class name and a new instance is made on
            // every call; reflective failures and a class of the wrong kind both become
            // IllegalArgumentException.
            if (kind.isInstance(value)) {
                return kind.cast(value);
            }
            try {
                return kind.cast(Class.forName(asString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("Cannot make a " + kind.getSimpleName() + " of '" + value + "'", e);
            }
        }

        private static <T> T convert(Object item, Class<T> type) {
            if (item == null || type.isInstance(item)) {
                return type.cast(item);
            }
            // Other values go through toString and trim, so " 42 " parses as 42 and a Double 1.5
            // becomes "1.5" for a String target.
            String text = item.toString().trim();
            if (type == String.class) {
                return type.cast(text);
            } else if (type == Integer.class) {
                // Numbers skip parsing and narrow through intValue: Double 2.9 gives 2 and Long
                // 3000000000 gives -1294967296; text such as "2.9" throws NumberFormatException.
                return type.cast(item instanceof Number number ? number.intValue() : Integer.parseInt(text));
            } else if (type == Long.class) {
                return type.cast(item instanceof Number number ? number.longValue() : Long.parseLong(text));
            } else if (type == Boolean.class) {
                return type.cast(Boolean.parseBoolean(text));
            }
            // Only String, Integer, Long and Boolean targets convert; any other type throws unless
            // the value already is one.
            throw new IllegalArgumentException("Cannot convert '" + item + "' to " + type.getSimpleName());
        }
    }
}
