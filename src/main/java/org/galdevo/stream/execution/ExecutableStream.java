package org.galdevo.stream.execution;

/**
 * Interface for compiled and ready to run topology configurations.
 */
public interface ExecutableStream extends Runnable {
}
