package org.galdevo.stream.api;

/**
 * Guards an operator; while it is open the operator should not be called.
 */
public interface CircuitBreaker {

    /**
     * True while the operator may be called; false while the breaker is open.
     */
    boolean isClosed();
}
