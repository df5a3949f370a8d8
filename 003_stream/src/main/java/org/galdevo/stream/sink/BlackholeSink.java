/*
 * Accepts every element and discards it, writing nothing and keeping no state.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class BlackholeSink<T> implements VoltStreamSink<T> {

    @Override
    public void consume(final T output, ExecutionContext context) {

    }

}
