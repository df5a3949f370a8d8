package org.galdevo.stream.sink;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * Data collecting sink that stores all processed data in memory.
 *
 * @param <T> type of data being written
 */
public class MemorySink<T> implements VoltStreamSink<T> {

    /**
     * A concurrent queue lets consume run from several threads while copy reads a snapshot.
     */
    private final Queue<T> sink = new ConcurrentLinkedQueue<>();

    @Override
    public void consume(T output, ExecutionContext context) {
        sink.add(output);
    }

    /**
     * Copies currently stored data items into a new ArrayList.
     *
     * @return copy of sink's data
     */
    public List<T> copy() {
        // A weakly consistent snapshot; items added during the copy may or may not appear.
        return new ArrayList<>(sink);
    }

    public void clear() {
        // Items consumed during clear may survive it.
        sink.clear();
    }
}
