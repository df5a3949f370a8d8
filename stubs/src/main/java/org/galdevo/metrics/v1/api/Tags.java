// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable set of tag values, made with {@link Builder}.
 */
public record Tags(Map<Tag, String> values) {

    public Tags {
        values = Map.copyOf(values);
    }

    public static final class Builder {
        private final Map<Tag, String> values = new LinkedHashMap<>();

        public Builder with(Tag tag, Object value) {
            values.put(tag, String.valueOf(value));
            return this;
        }

        public Tags create() {
            return new Tags(values);
        }
    }
}
