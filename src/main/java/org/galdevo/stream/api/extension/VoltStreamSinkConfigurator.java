package org.galdevo.stream.api.extension;

/**
 * Describes a sink of a pipeline.
 */
public interface VoltStreamSinkConfigurator<T> extends OperatorConfigurator {
}
