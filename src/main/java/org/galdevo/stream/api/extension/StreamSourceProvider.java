package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.pipeline.VoltStreamSource;

/**
 * Links a source component to its configurator, its configuration record and its source class.
 */
public interface StreamSourceProvider {

    String componentName();

    Class<? extends OperatorConfigurator> configuratorClass();

    /**
     * Bounded to records, so the source's settings must be a record type.
     */
    Class<? extends Record> configClass();

    Class<? extends VoltStreamSource> implementation();
}
