// Stand-in for the maker's separate metrics library (org.galdevo.metrics.v1.api), which is not
// published; only the members this project calls.
package org.galdevo.metrics.v1.api;

/**
 * The key of a metric tag, implemented by enums of tag names.
 */
public interface Tag {
}
