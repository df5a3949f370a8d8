package org.galdevo.stream.execution.util;

/**
 * Indicates that the visibility of the annotated element is wider than
 * otherwise needed so that tests can use it.
 */
public @interface VisibleForTesting {
}
