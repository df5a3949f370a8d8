package org.galdevo.stream.api.extension;

/**
 * Describes a source of a pipeline.
 */
public interface VoltStreamSourceConfigurator<T> extends OperatorConfigurator {
}
