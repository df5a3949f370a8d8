/*
 * Holds the extra named sinks of a stream, built once from their configurators, and fans every
 * lifecycle and batch call out to each of them. emit routes one message to a single sink by name,
 * while onCommit gathers one commit result per sink.
 */
package org.galdevo.stream.execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.VoltLifecycle;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class CompoundSink implements VoltLifecycle {
    private static final Logger LOG = LoggerFactory.getLogger("STREAM");

    /**
     * When built through the public constructor this is an immutable copy whose iteration order,
     * and so the order in which sinks are called and results are returned, is unspecified.
     */
    protected final Map<String, VoltStreamSink<Object>> sinkByName;

    public CompoundSink(Map<String, VoltStreamSinkConfigurator<?>> configuratorByName, VoltEnvironment environment) {
        this(configure(configuratorByName, environment));
    }

    CompoundSink(Map<String, VoltStreamSink<Object>> sinkByName) {
        this.sinkByName = sinkByName;
    }

    public void configure(ExecutionContext context) {
        sinkByName.values().forEach(sink -> sink.configure(context));
    }

    public void destroy(ExecutionContext context) {
        sinkByName.values().forEach(sink -> sink.destroy(context));
    }

    void nextBatchStarts(long batchId, ExecutionContext context) {
        for (VoltStreamSink<Object> sink : sinkByName.values()) {
            sink.nextBatchStarts(batchId, context);
        }
    }

    void batchProcessed(long batchId) {
        for (VoltStreamSink<Object> sink : sinkByName.values()) {
            sink.batchProcessed(batchId);
        }
    }

    public void emit(String sinkName, Object message, ExecutionContext context) {
        // Names whose configurator produced no sink operator are absent from the map, so emitting
        // to them also fails here.
        if (!sinkByName.containsKey(sinkName)) {
            throw new IllegalArgumentException(
                String.format(
                    "Cannot emit message because sink name '%s' doesn't exist",
                    sinkName
                )
            );
        }
        sinkByName.get(sinkName).consume(message, context);
    }

    List<CommitResult> onCommit(long batchId, ExecutionContext context) {
        List<CommitResult> results = new ArrayList<>();
        for (VoltStreamSink<Object> sink : sinkByName.values()) {
            results.add(sink.commit(batchId, context));
        }
        // One result per sink, in map iteration order, returned as an unmodifiable copy.
        return List.copyOf(results);
    }

    private static Map<String, VoltStreamSink<Object>> configure(
        Map<String, VoltStreamSinkConfigurator<?>> configuratorByName,
        VoltEnvironment environment
    ) {
        Map<String, VoltStreamSink<Object>> sinks = new HashMap<>();
        for (var entry : configuratorByName.entrySet()) {
            String name = entry.getKey();
            List<Operator> operators = entry.getValue().configure(environment);
            // A null list is an error, but an empty list, or one holding no VoltStreamSink,
            // silently leaves the name out.
            if (operators == null) {
                String msg = String.format(
                    "Cannot configure operators for sink '%s'. Configurator doesn't" +
                    " return any runnable operator",
                    name);
                throw new IllegalStateException(msg);
            }

            if (!operators.isEmpty()) {
                for (Operator operator : operators) {
                    // Only the first sink operator in the list is kept. The raw cast does not
                    // check the sink's element type, so any Object can later be emitted to it.
                    if (operator instanceof VoltStreamSink) {
                        sinks.put(name, (VoltStreamSink) operator);
                        break;
                    }
                }
            }
        }
        // Map.copyOf makes the result immutable and rejects a null key.
        return Map.copyOf(sinks);
    }
}
