package org.galdevo.stream.execution;

/**
 * The work a pipeline has done, as its execution context reports it.
 */
public class Work {
}
