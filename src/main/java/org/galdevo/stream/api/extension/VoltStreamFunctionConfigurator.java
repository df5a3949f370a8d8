package org.galdevo.stream.api.extension;

/**
 * Describes a function of a pipeline.
 */
public interface VoltStreamFunctionConfigurator<I, O> extends OperatorConfigurator {
}
