package org.galdevo.stream.api.extension;

public interface VoltFunctionConfigurator<I, O> extends OperatorConfigurator {
}
