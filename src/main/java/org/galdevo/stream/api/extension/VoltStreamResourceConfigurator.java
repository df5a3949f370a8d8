package org.galdevo.stream.api.extension;

import org.galdevo.stream.execution.Configuration;

/**
 * Describes a resource of a pipeline.
 */
public interface VoltStreamResourceConfigurator extends OperatorConfigurator {

    /**
     * Reads the settings of the resource from the configuration of one named resource.
     */
    default VoltStreamResourceConfigurator configureBuilder(Configuration configuration) {
        // Throws unless overridden; resources read from a named definition must override it.
        throw new UnsupportedOperationException(getClass().getName() + " cannot be configured from a resource definition");
    }
}
