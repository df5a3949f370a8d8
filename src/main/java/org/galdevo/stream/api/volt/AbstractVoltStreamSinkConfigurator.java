package org.galdevo.stream.api.volt;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;

/**
 * Base for GaldeVo sinks; S is the concrete subtype so that inherited builder methods return it.
 */
public abstract class AbstractVoltStreamSinkConfigurator<T, S extends AbstractVoltStreamSinkConfigurator<T, S>>
        extends VoltClientConfigurator<S>
        implements VoltStreamSinkConfigurator<T> {

    /**
     * Reads the client settings under the given path from the shared configuration.
     */
    void configureBuilder(String path) {
        this.configureBuilder(path, this.getConfiguration());
    }
}
