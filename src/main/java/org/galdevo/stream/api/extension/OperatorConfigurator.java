package org.galdevo.stream.api.extension;

import java.util.List;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.GlobalConfigurationContext;

/**
 * Describes an operator of a pipeline; the environment turns it into operators.
 */
public interface OperatorConfigurator {

    /**
     * Returns the operators that the environment produces for this configurator.
     */
    default List<Operator> configure(VoltEnvironment environment) {
        // The environment receives this configurator and chooses the operators made for it.
        return environment.lookup(this);
    }

    /**
     * The configuration the environment published, or null when there is none.
     */
    default Configuration getConfiguration() {
        // Comes from a global context, not from the environment given to configure.
        return GlobalConfigurationContext.getContext();
    }

    /**
     * Reads the settings under the path of the configuration.
     */
    default OperatorConfigurator configure(String path) {
        // Throws unless overridden; configurators that read their settings from a path override
        // this.
        throw new UnsupportedOperationException(getClass().getName() + " cannot be configured from a path");
    }

    /**
     * Reads the settings under the path of the given configuration.
     */
    default void configureBuilder(Configuration configuration, String path) {
        throw new UnsupportedOperationException(getClass().getName() + " cannot be configured from a path");
    }

    /**
     * Builds the configuration of the operator.
     */
    default Object build() {
        throw new UnsupportedOperationException(getClass().getName() + " does not build a configuration");
    }
}
