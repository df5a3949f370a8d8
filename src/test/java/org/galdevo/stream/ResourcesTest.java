/*
 * Tests for resources that pipeline functions read by name: those added directly, those built by
 * configurator classes from "resources" entries in the configuration map, and a stream
 * configuration callback. They check the order in which the configuration callback, the resources
 * and the items run, and that a failing configureBuilder or an absent entry stops the run with its
 * cause. They also check that resources are closed once when the run ends, that errors in
 * configureStream and lookups of unknown resources reach the exception handler, and that child
 * streams read the parent's resources.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.Sinks;
import org.galdevo.stream.api.Sources;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.CommitResult;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltConfigurationResourceAdapter;
import org.galdevo.stream.api.pipeline.VoltDirectResourceAdapter;
import org.galdevo.stream.api.pipeline.VoltPipeline;
import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.pipeline.VoltStreamResourceReference;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.execution.mock.StreamEmitterMock;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * J5: resources a function reads, and the stream configurator that runs before them.
 */
public class ResourcesTest {

    /**
     * A resource holding a configured text; the pipeline makes it from its "resources" list.
     */
    public static class GreetingConfigurator implements VoltStreamResourceConfigurator {
        /**
         * Set by configureBuilder and read by configure, so configureBuilder must run first or the
         * resource holds null.
         */
        private String text;

        /**
         * Reads "text" under the "greeting" key of this resource's own entry and returns this, so
         * the calls can be chained.
         */
        public GreetingConfigurator configureBuilder(Configuration configuration) {
            text = configuration.findByPath("greeting", "text").asString();
            return this;
        }

        @Override
        public List<Operator> configure(VoltEnvironment environment) {
            // A single operator whose value is the configured text.
            return List.of(new TextResource(text));
        }
    }

    /**
     * The text passed to the constructor is the adapter's config; configureOnce returns it
     * unchanged as the resource value.
     */
    static class TextResource extends VoltDirectResourceAdapter<String, String> {
        TextResource(String text) {
            super(LoggerFactory.getLogger(TextResource.class), text, false);
        }

        @Override
        protected String configureOnce(ExecutionContext context, String config) {
            return config;
        }
    }

    @Test
    void functionsReadNamedResourcesThatAreConfiguredFirst() {
        List<String> events = new ArrayList<>();
        // The events list records the order: the configureStream callback, then the "setup"
        // resource's configure, then each item.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                        .configureStream(context -> events.add("configured"))
                        .addResource("setup", new VoltConfigurationResourceAdapter("setup", false) {
                            @Override
                            public void configure() {
                                events.add("setup");
                            }
                        })
                        .addResource("name", new TextResource("world"))
                        .configureResource("greeting", GreetingConfigurator.class)
                        .consumeFromSource(Sources.collection("!"))
                        .processWith((String item, org.galdevo.stream.api.Consumer<String> out, ExecutionContext context) -> {
                            events.add("item");
                            // Three ways to read a resource: by name through the configurator,
                            // through a typed reference with underlying(), and through an untyped
                            // reference. For the item "!" this gives "hello" + " " + "world" +
                            // "world" + "!".
                            out.consume(context.configurator().getResource("greeting").get(String.class) + " "
                                    + VoltStreamResourceReference.namedType("name", String.class).get(context, String.class).underlying()
                                    + VoltStreamResourceReference.fromName("name").get(context).get(String.class) + item);
                        })
                        .terminateWithSink(Sinks.blackhole()),
                Map.of("resources", List.of(Map.of("name", "greeting", "greeting", Map.of("text", "hello")))));
        environment.execute();

        assertEquals(List.of("hello worldworld!"), environment.getEmittedValuesFor(TestVoltEnvironment.SINK));
        assertEquals(List.of("configured", "setup", "item"), events);
    }

    /**
     * A tax rate read from the resource's configuration; it records when it is closed.
     */
    public static class TaxConfigurator implements VoltStreamResourceConfigurator {
        /**
         * Static, so it is shared by every instance and the subclass and lasts for the JVM's life;
         * the test reads it after execute to see which rates were closed.
         */
        static final List<String> CLOSED = new ArrayList<>();
        private String rate;

        public TaxConfigurator configureBuilder(Configuration configuration) {
            rate = configuration.findByPath("tax", "rate").asString();
            return this;
        }

        @Override
        public List<Operator> configure(VoltEnvironment environment) {
            // The adapter's config is the rate text; configureOnce parses it to a Double, and
            // close records the text, not the parsed value.
            return List.of(new VoltDirectResourceAdapter<Double, String>(LoggerFactory.getLogger(TaxConfigurator.class), rate, false) {
                @Override
                protected Double configureOnce(ExecutionContext context, String config) {
                    return Double.valueOf(config);
                }

                @Override
                public void close(Double resource) {
                    CLOSED.add(config);
                }
            });
        }
    }

    /**
     * Reads the rate as a number when the pipeline is defined.
     */
    public static class StrictTaxConfigurator extends TaxConfigurator {
        @Override
        public TaxConfigurator configureBuilder(Configuration configuration) {
            // Parses the rate and throws the result away, so a non-numeric rate fails while
            // configureBuilder runs, before the base class stores it.
            Double.valueOf(configuration.findByPath("tax", "rate").asString());
            return super.configureBuilder(configuration);
        }
    }

    @Test
    void aFailingConfigureBuilderStopsTheRunWithItsError() {
        VoltPipeline pipeline = stream -> stream
                .configureResource("tax", StrictTaxConfigurator.class)
                .consumeFromSource(Sources.collection("x"))
                .terminateWithSink(Sinks.blackhole());
        // "high" is not a number, so the run fails and the thrown error's cause is the
        // NumberFormatException from configureBuilder.
        RuntimeException error = assertThrows(RuntimeException.class, () -> TestVoltEnvironment.get(pipeline,
                Map.of("resources", List.of(Map.of("name", "tax", "tax", Map.of("rate", "high"))))).execute());
        assertInstanceOf(NumberFormatException.class, error.getCause());
    }

    @Test
    void aResourceWithoutConfigurationFailsWithItsCauseAndConfiguredOnesAreClosedOnLeave() {
        VoltPipeline pipeline = stream -> stream
                .configureResource("tax", TaxConfigurator.class)
                .consumeFromSource(Sources.collection("x"))
                .terminateWithSink(Sinks.blackhole());
        // With no entry named "tax", the run fails with VoltCriticalStateException, and its cause
        // is a NullPointerException.
        VoltEnvironment.VoltCriticalStateException error = assertThrows(VoltEnvironment.VoltCriticalStateException.class,
                () -> TestVoltEnvironment.get(pipeline, Map.of("resources", List.of())).execute());
        assertInstanceOf(NullPointerException.class, error.getCause());

        // The same pipeline with a valid rate runs to the end, and the resource is closed once,
        // adding "0.5".
        TestVoltEnvironment.get(pipeline, Map.of("resources", List.of(Map.of("name", "tax", "tax", Map.of("rate", "0.5"))))).execute();
        assertEquals(List.of("0.5"), TaxConfigurator.CLOSED);
    }

    @Test
    void anUnknownResourceAndAFailingConfiguratorReachTheHandler() {
        List<String> errors = new ArrayList<>();
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> {
            // The handler gets the inputs being processed and the error; the test formats them as
            // "inputs message".
            stream.onError().setExceptionHandler((inputs, context, error) -> errors.add(inputs + " " + error.getMessage()));
            // The error from configureStream reaches the handler with empty inputs ("[]"), and the
            // source still delivers "x", which produces the second error.
            stream.configureStream(context -> {
                        throw new IllegalStateException("no setup");
                    })
                    .consumeFromSource(Sources.collection("x"))
                    .processWith((String item, org.galdevo.stream.api.Consumer<Object> out, ExecutionContext context) ->
                            out.consume(context.configurator().getResource("missing")))
                    .terminateWithSink(Sinks.blackhole());
        });
        environment.execute();

        assertEquals(List.of("[] no setup", "[x] Resource missing not found"), errors);
    }

    @Test
    void childStreamsReadTheParentsResourcesWhichAreClosedOnceAfterThem() {
        List<String> closed = new ArrayList<>();
        // The mock emitter emits "apple" and "fig" when the "priced" trigger fires, and returns
        // COMMITTED for both the plain commit and the commit of the trigger.
        VoltDataTrigger trigger = StreamEmitterMock.createTrigger("priced");
        var emitter = StreamEmitterMock.createEmitter(String.class, String.class, VoltDataTrigger.class)
                .forTriggerEmit(trigger, "apple", "fig")
                .onCommitReturn(CommitResult.COMMITTED)
                .onCommitReturn(trigger, CommitResult.COMMITTED);
        // The same function runs in the parent and in the child stream, and each reads "prices"
        // through its own context.
        VoltStreamFunction<String, String> price = (item, out, context) ->
                out.consume(item + "=" + context.configurator().getResource("prices").get(Map.class).get(item));
        List<String> childSink = new ArrayList<>();
        // Only the parent adds the resource; the child after emit(trigger) reads it too, and the
        // expected single "prices" entry shows it is closed once.
        TestVoltEnvironment.get(stream -> stream
                .addResource("prices", new VoltDirectResourceAdapter<Map<String, Integer>, Map<String, Integer>>(
                        LoggerFactory.getLogger(ResourcesTest.class), Map.of("apple", 3, "fig", 4), false) {
                    @Override
                    protected Map<String, Integer> configureOnce(ExecutionContext context, Map<String, Integer> config) {
                        return config;
                    }

                    @Override
                    public void close(Map<String, Integer> resource) {
                        closed.add("prices");
                    }
                })
                .consumeFromSource(Sources.collection("apple", "fig"))
                .processWith(price)
                .terminateWithEmitter(emitter.emitter())
                .emit(trigger)
                .processWith(price)
                .terminateWithSink(value -> childSink.add(value))).execute();

        assertEquals(List.of("apple=3", "fig=4"), emitter.captured());
        assertEquals(List.of("apple=3", "fig=4"), childSink);
        assertEquals(List.of("prices"), closed);
    }
}
