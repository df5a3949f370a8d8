/*
 * Collects the settings for a tumbling window that closes by event count, each set through a
 * chained call: the aggregate definition, the maximum number of events per window, an optional
 * partition key and an exception handler. For every trigger requested,
 * createSourceConfigurationFor makes a LocalTriggerListener, records it in emitPoints under that
 * trigger and returns a LocalSourceConfigurator that shares it. The package-private getters let
 * code in this package find those listeners again. Builder calls and source creation can come in
 * any order, because each of them only stores a value.
 */
package org.galdevo.stream.api.volt.window.tumbling;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.extension.VoltWindowConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;

public class TumblingCountingWindowConfigurator<E> implements VoltWindowConfigurator<E, TumblingWindowTrigger> {

    /**
     * Holds one listener per trigger; asking again for the same trigger replaces the stored
     * listener, while a LocalSourceConfigurator returned earlier keeps the old one.
     */
    private final Map<TumblingWindowTrigger, LocalTriggerListener<VoltAggregate, TumblingWindowTrigger>> emitPoints = new HashMap<>();
    private Consumer<VoltAggregateBuilder<E>> aggregateDefinition;
    private ExceptionHandler handler;

    /**
     * Stays 0 until withMaxEventsPerWindow is called, and the count is stored as given, with no
     * range check.
     */
    private int maxEventsPerWindow = 0;
    private Function<E, ?> keyExtractor;

    public VoltWindowConfigurator<E, TumblingWindowTrigger> defineAggregateFor(
            Consumer<VoltAggregateBuilder<E>> consumer) {
        this.aggregateDefinition = consumer;
        return this;
    }

    public Consumer<VoltAggregateBuilder<E>> getAggregateDefinition() {
        return aggregateDefinition;
    }

    @Override
    public VoltStreamSourceConfigurator<VoltAggregate> createSourceConfigurationFor(TumblingWindowTrigger trigger) {
        LocalTriggerListener<VoltAggregate, TumblingWindowTrigger> emitPoint = new LocalTriggerListener<>(trigger);
        this.emitPoints.put(trigger, emitPoint);
        return new LocalSourceConfigurator<>(trigger, emitPoint);
    }

    public TumblingCountingWindowConfigurator<E> withMaxEventsPerWindow(int count) {
        maxEventsPerWindow = count;
        return this;
    }

    public <K> TumblingCountingWindowConfigurator<E> withPartitionKey(Function<E, K> keyFunction) {
        keyExtractor = keyFunction;
        return this;
    }

    public TumblingCountingWindowConfigurator<E> withExceptionHandler(ExceptionHandler handler) {
        this.handler = handler;
        return this;
    }

    Set<TumblingWindowTrigger> getEmitPoints() {
        return emitPoints.keySet();
    }

    LocalTriggerListener<VoltAggregate, TumblingWindowTrigger> getListenerFor(TumblingWindowTrigger trigger) {
        return emitPoints.get(trigger);
    }

    public ExceptionHandler getExceptionHandler() {
        return handler;
    }

    /**
     * Turns true once withPartitionKey has stored a non-null function.
     */
    public boolean isPartitioned() {
        return keyExtractor != null;
    }

    public int getMaxEventsPerWindow() {
        return maxEventsPerWindow;
    }


}
