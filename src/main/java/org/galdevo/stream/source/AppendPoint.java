/*
 * Hands events from producers to a consumer in batches, with redelivery until commit. Producers
 * call emit to add to a queue. Each consume first replays the events not yet committed, then polls
 * up to batchSize new ones and keeps them as uncommitted. commit drops that list, so the next
 * consume starts fresh.
 */
package org.galdevo.stream.source;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.Consumer;

public class AppendPoint<E> {

  private static final Logger LOG = LoggerFactory.getLogger(AppendPoint.class);

  private final Queue<E> queue;
  private final int batchSize;
  /**
   * Holds every event handed out since the last commit, in delivery order. It is replayed at the
   * start of each consume.
   */
  private final List<E> localUncommittedEvents = new ArrayList<>();

  /**
   * Uses an unbounded ArrayDeque with no batch limit, so one consume drains everything queued.
   * ArrayDeque is not synchronized, so producer and consumer share one thread.
   */
  public static <I> AppendPoint<I> createThreadLocal() {
    return new AppendPoint<>(new ArrayDeque<>(), Integer.MAX_VALUE);
  }

  /**
   * Uses a bounded ArrayBlockingQueue. On it, add throws IllegalStateException when the queue is
   * full. The batch size equals the capacity, so one consume can take at most a full queue.
   */
  public static <I> AppendPoint<I> createThreadSafe(int capacity) {
    return new AppendPoint<>(new ArrayBlockingQueue<>(capacity), capacity);
  }

  private AppendPoint(Queue<E> given, int batchSize) {
    this.queue = given;
    this.batchSize = batchSize;
  }

  public void emit(E event) {
    queue.add(event);
    LOG.debug("Emitted event {}", event);
  }

  public void emit(Collection<E> events) {
    queue.addAll(events);
    LOG.debug("Emitted {} events", events.size());
  }

  public int consume(Consumer<E> consumer) {
    // Example with batch size 3 and five queued events. The first consume delivers e1..e3 and
    // returns 3. With no commit in between, the next consume replays e1..e3, then polls e4 and e5,
    // and returns 2. So the return value counts only newly polled events.
    if(!localUncommittedEvents.isEmpty()) {
      for(E uncommittedEvent: localUncommittedEvents) {
        consumer.consume(uncommittedEvent);
      }
    }
    int count = 0;
    E element;
    // Checking count first means no element is polled and then dropped once the batch is full.
    while (count < batchSize && (element = queue.poll()) != null) {
      localUncommittedEvents.add(element);
      consumer.consume(element);
      count++;
    }
    LOG.debug("Consumed {} events", count);
    return count;
  }

  public void commit() {
    localUncommittedEvents.clear();
  }
}
