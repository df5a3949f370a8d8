/*
 * Collects every consumed element in an in-memory list in arrival order; copy returns a snapshot
 * list and clear empties the collection.
 */
package org.galdevo.stream.sink;

import java.util.ArrayList;
import java.util.List;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class IterableSink<T> implements VoltStreamSink<T> {

    private final List<T> sink = new ArrayList<>();

    @Override
    public void consume(T output, ExecutionContext context) {
        sink.add(output);
    }

    public List<T> copy() {
        return new ArrayList<>(sink);
    }

    public void clear() {
        sink.clear();
    }
}
