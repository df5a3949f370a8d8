/*
 * Adapts a collection, a varargs array or an integer range to a GeneratorSource by walking one
 * iterator. Each element is emitted once, and a second run finds the iterator exhausted.
 */
package org.galdevo.stream.source;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.IntStream;

import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class IterableSource<T> extends GeneratorSource<T> {

    public static <T> VoltStreamSource<T> from(Collection<T> given) {
        return new IterableSource<>(given);
    }

    @SafeVarargs
    public static <T> VoltStreamSource<T> iterate(T ... given) {
        // Arrays.asList wraps the array without copying it, so the elements are read only as they
        // are emitted.
        return new IterableSource<>(Arrays.asList(given));
    }

    public static VoltStreamSource<Integer> range(int start, int end) {
        // The range is half-open: range(3, 6) yields 3, 4 and 5, and an end at or below start
        // yields nothing.
        return new IterableSource<>(IntStream.range(start, end).boxed().iterator());
    }

    private final Iterator<T> iterator;

    private IterableSource(Iterator<T> given) {
        this.iterator = given;
    }

    private IterableSource(Collection<T> given) {
        this.iterator = given.iterator();
    }

    @Override
    protected T next() {
        return iterator.next();
    }

    @Override
    protected boolean hasNext() {
        return iterator.hasNext();
    }

}
