package org.galdevo.stream.api.pipeline.window;

/**
 * The result a window emits for the events it gathered.
 */
public interface VoltAggregate {
}
