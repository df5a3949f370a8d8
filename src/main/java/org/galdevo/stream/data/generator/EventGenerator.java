/*
 * Supplies events built by a caller-given function from a running index and a Random seeded from
 * the nano clock, logging the seed so a run can be replayed, and keeps every event it hands out in
 * order.
 */
package org.galdevo.stream.data.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventGenerator<E> implements Supplier<E> {

    private static final Logger LOG = LoggerFactory.getLogger(EventGenerator.class);
    private final Random random = new Random();
    private final List<E> produced = new ArrayList<>();
    private final BiFunction<Integer, Random, E> generator;
    private int count = 0;

    public EventGenerator(BiFunction<Integer, Random, E> generator) {
        var seed = System.nanoTime();
        LOG.info("Starting event supplier, random seed is {}L", seed);
        random.setSeed(seed);
        this.generator = generator;
    }

    @Override
    public E get() {
        var event = generator.apply(count, random);
        produced.add(event);
        count++;
        return event;
    }

    /**
     * Returns the field itself, so later get calls keep growing the list the caller holds.
     */
    public List<E> getProduced() {
        return produced;
    }
}
