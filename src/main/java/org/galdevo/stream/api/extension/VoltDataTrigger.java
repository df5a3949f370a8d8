package org.galdevo.stream.api.extension;

/**
 * Names a stream that a data emitter starts.
 */
@FunctionalInterface
public interface VoltDataTrigger {

    /**
     * Sole abstract method, so a trigger can be a lambda.
     */
    String getName();
}
