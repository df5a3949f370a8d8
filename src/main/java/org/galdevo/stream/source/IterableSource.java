/*
 * Emits a fixed set of elements through GeneratorSource. It is built from a config record, a
 * collection, varargs or an integer range, all reduced to one iterator. hasNext and next delegate
 * to that iterator, so the base class drains it in a single process call.
 */
package org.galdevo.stream.source;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.IntStream;

import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class IterableSource<T> extends GeneratorSource<T> {

  /**
   * One-shot: once drained it stays exhausted, so the same instance never emits its elements
   * twice.
   */
  private final Iterator<T> iterator;

  public IterableSource(IterableSourceConfig<T> config) {
    // Iterates the record's list as it stands when next is called, not a copy.
    this(config.elements());
  }

  public static <T> VoltStreamSource<T> from(Collection<T> given) {
    return new IterableSource<>(given);
  }

  @SafeVarargs
  public static <T> VoltStreamSource<T> iterate(T ... given) {
    // Arrays.asList wraps the varargs array, so the elements come out in argument order.
    return new IterableSource<>(Arrays.asList(given));
  }

  public static <T> VoltStreamSource<T> iterate(Collection<T> given) {
    return new IterableSource<>(given);
  }

  public static VoltStreamSource<Integer> range(int start, int end) {
    // End is exclusive: range(1, 4) emits 1, 2, 3, and start >= end emits nothing.
    return new IterableSource<>(IntStream.range(start, end).boxed().iterator());
  }

  private IterableSource(Iterator<T> given){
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
