package org.galdevo.stream.execution;

import java.util.Map;

/**
 * Reads paths in a configuration definition given by the caller.
 */
public interface MutableConfigurator {

    /**
     * Takes one required path name followed by zero or more optional ones.
     */
    Configuration.ConfigurationPart findByPathIn(Map<String, Object> definition, String required, String... optional);
}
