package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.pipeline.VoltLifecycle;

/**
 * A unit of a running pipeline. Its type is its only abstract method, so sources, functions and
 * sinks can be lambdas.
 */
public interface Operator extends VoltLifecycle {

    Type getType();

    /**
     * RESOURCE marks operators that are neither source, function nor sink.
     */
    enum Type {
        SOURCE,
        FUNCTION,
        SINK,
        RESOURCE
    }
}
