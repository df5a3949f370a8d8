package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * Links a sink component to its configurator, its configuration record and its sink class.
 */
public interface StreamSinkProvider {

    String componentName();

    Class<? extends OperatorConfigurator> configuratorClass();

    /**
     * Bounded to records, so the sink's settings must be a record type.
     */
    Class<? extends Record> configClass();

    Class<? extends VoltStreamSink> implementation();
}
