/*
 * Collects the settings for a tumbling window that closes on elapsed time, each set through a
 * chained call: the span, the aggregate definition, where event time comes from, an optional
 * partition key with its key type, and an exception handler. How a source is created depends on
 * whether a key was set. A partitioned window gets a BulkVoltProcedureResponseConfigurator and no
 * local listener. An unpartitioned window gets a LocalTriggerListener, which is recorded in
 * emitPoints and shared with the returned LocalSourceConfigurator. Because of that branch,
 * withPartitionKey has to be called before createSourceConfigurationFor for the key to change what
 * is created.
 */
package org.galdevo.stream.api.volt.window.tumbling;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.extension.VoltWindowConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.EventToIntegerExtractor;
import org.galdevo.stream.api.pipeline.window.EventToLongExtractor;
import org.galdevo.stream.api.pipeline.window.EventToStringExtractor;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.api.volt.BulkVoltProcedureResponseConfigurator;

public class TumblingTimeWindowConfigurator<E> implements VoltWindowConfigurator<E, TumblingWindowTrigger> {

    private final Map<TumblingWindowTrigger, LocalTriggerListener<VoltAggregate, TumblingWindowTrigger>> emitPoints = new HashMap<>();
    private Consumer<VoltAggregateBuilder<E>> aggregateDefinition;
    /**
     * Defaults to the wall-clock time at the moment of the call and ignores the event, so windows
     * follow processing time unless supplyEventTime replaces this function.
     */
    private Function<E, Instant> eventTimeSupplier = input -> Instant.now();
    private Duration span;
    private ExceptionHandler handler;
    private Function<E, ?> keyExtractor;
    /**
     * Set to String, Integer or Long to match the withPartitionKey overload used, so the key type
     * is known without inspecting the extractor.
     */
    private Class<?> keyClass;

    public VoltWindowConfigurator<E, TumblingWindowTrigger> defineAggregateFor(Consumer<VoltAggregateBuilder<E>> consumer) {
        this.aggregateDefinition = consumer;
        return this;
    }

    /**
     * Stored without checks, so a null span stays null and getWindowTimeSpan returns it as is.
     */
    public TumblingTimeWindowConfigurator<E> withWindowTimeSpan(Duration span) {
        this.span = span;
        return this;
    }


    // intentional overloads to give compile time checks on key types.
    public TumblingTimeWindowConfigurator<E> withPartitionKey(EventToStringExtractor<E> keyExtractor) {
        this.keyExtractor = keyExtractor;
        this.keyClass = String.class;
        return this;
    }

    public TumblingTimeWindowConfigurator<E> withPartitionKey(EventToIntegerExtractor<E> keyExtractor) {
        this.keyExtractor = keyExtractor;
        this.keyClass = Integer.class;
        return this;
    }

    public TumblingTimeWindowConfigurator<E> withPartitionKey(EventToLongExtractor<E> keyExtractor) {
        this.keyExtractor = keyExtractor;
        this.keyClass = Long.class;
        return this;
    }

    public TumblingTimeWindowConfigurator<E> supplyEventTime(Function<E, Instant> timeSupplier) {
        this.eventTimeSupplier = timeSupplier;
        return this;
    }

    public TumblingTimeWindowConfigurator<E> withExceptionHandler(ExceptionHandler handler) {
        this.handler = handler;
        return this;
    }

    @Override
    public VoltStreamSourceConfigurator<VoltAggregate> createSourceConfigurationFor(TumblingWindowTrigger trigger) {
        // Once any withPartitionKey overload has run, every trigger takes this branch, nothing is
        // added to emitPoints, and getListenerFor returns null for that trigger.
        if (isPartitioned()) {
            return new BulkVoltProcedureResponseConfigurator<>(null);
        } else {
            LocalTriggerListener<VoltAggregate, TumblingWindowTrigger> emitPoint = new LocalTriggerListener<>(trigger);
            this.emitPoints.put(trigger, emitPoint);
            return new LocalSourceConfigurator<>(trigger, emitPoint);
        }
    }

    public Consumer<VoltAggregateBuilder<E>> getAggregateDefinition() {
        return aggregateDefinition;
    }

    /**
     * Holds only the triggers that were requested while the window was unpartitioned.
     */
    Set<TumblingWindowTrigger> getEmitPoints() {
        return emitPoints.keySet();
    }

    LocalTriggerListener<VoltAggregate, TumblingWindowTrigger> getListenerFor(TumblingWindowTrigger trigger) {
        return emitPoints.get(trigger);
    }

    public boolean isPartitioned() {
        return keyExtractor != null;
    }

    public Function<E, ?> getKeyExtractor() {
        return keyExtractor;
    }

    public Class<?> getKeyClass() {
        return keyClass;
    }

    public Duration getWindowTimeSpan() {
        return span;
    }

    public ExceptionHandler getExceptionHandler() {
        return handler;
    }

    public Function<E, Instant> getEventTimeSupplier() {
        return eventTimeSupplier;
    }
}
