package org.galdevo.stream.execution;

/**
 * A configuration that cannot be applied.
 */
public class ConfigurationException extends RuntimeException {

    /**
     * The message is taken from the cause's toString, so no separate text is passed.
     */
    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
