/*
 * Buffers events in the order they are emitted and hands them to a consumer in one batch, together
 * with the trigger the buffer belongs to.
 */
package org.galdevo.stream.api.volt.window.tumbling;

import java.util.ArrayDeque;
import java.util.Queue;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.extension.VoltDataTrigger;

public class LocalTriggerListener<E, TRIGGER extends VoltDataTrigger> {

    private final Queue<E> queue = new ArrayDeque<>();
    private final TRIGGER trigger;

    public LocalTriggerListener(TRIGGER trigger) {
        this.trigger = trigger;
    }

    public TRIGGER getTrigger() {
        return trigger;
    }

    public void emit(E event) {
        queue.add(event);
    }

    /**
     * Returns how many events were passed and then empties the queue, so a second call with no new
     * emits returns 0; if the consumer throws, clear is skipped and every event stays queued.
     */
    public int consume(Consumer<E> consumer) {
        int count = queue.size();
        for (E event : queue) {
            consumer.consume(event);
        }
        queue.clear();
        return count;
    }
}
