package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.java.JavaEngine;
import org.galdevo.stream.api.js.JavaScriptEngine;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.java.api.JavaProcessorConfig;
import org.galdevo.stream.plugin.java.api.JavaProcessorConfigBuilder;
import org.galdevo.stream.plugin.java.api.JavaResourceConfig;
import org.galdevo.stream.plugin.java.api.JavaResourceConfigBuilder;
import org.galdevo.stream.plugin.javascript.api.JavaScriptConfigBuilder;
import org.galdevo.stream.plugin.javascript.api.JavaScriptProcessorConfig;
import org.galdevo.stream.plugin.javascript.api.JavaScriptProcessorConfigBuilder;
import org.galdevo.stream.plugin.javascript.api.JavaScriptResourceConfig;
import org.galdevo.stream.plugin.javascript.api.JavaScriptResourceConfigBuilder;
import org.galdevo.stream.plugin.python.api.PythonConfigBuilder;
import org.galdevo.stream.plugin.python.api.PythonProcessorConfig;
import org.galdevo.stream.plugin.python.api.PythonProcessorConfigBuilder;
import org.galdevo.stream.plugin.python.api.PythonResourceConfig;
import org.galdevo.stream.plugin.python.api.PythonResourceConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P11: the Java, JavaScript and Python processors and their engine resources.
 */
class ScriptProcessorConfigurationTest {

    /**
     * Emits nothing; the engine test only needs a stream that builds.
     */
    static final VoltStreamSource<Object> NOTHING = (batchId, consumer, context) -> {};

    @Test
    void processorsBuildFromTheMap() {
        // The map becomes the global configuration. Builders made afterwards without a path read
        // "processor.java", "processor.javascript" and "processor.python".
        TestVoltEnvironment.get(stream -> {}, Map.of("processor", Map.of(
                "java", Map.of("source", "public class P {}"),
                "javascript", Map.of("scriptUrl", "file:///scripts/upper.js"),
                "python", Map.of("script", "def process(input): return input", "timeout", "250ms"))));

        // Fields absent from the map stay null. The Python "250ms" timeout is parsed to 250 ms.
        assertEquals(new JavaProcessorConfig("public class P {}", null), new JavaProcessorConfigBuilder<>().build());
        assertEquals(new JavaScriptProcessorConfig(null, URI.create("file:///scripts/upper.js")), new JavaScriptProcessorConfigBuilder<>().build());
        assertEquals(new PythonProcessorConfig("def process(input): return input", null, Duration.ofMillis(250)),
                new PythonProcessorConfigBuilder<>().build());
        assertEquals(URI.create("file:///scripts/upper.js"), JavaScriptConfigBuilder.builder().build().scriptUrl());
        assertEquals(Duration.ofMillis(250), PythonConfigBuilder.builder().build().timeout());
    }

    @Test
    void processorsBuildFromCode() {
        // Installs an empty configuration so the builders below see only what code sets, and
        // nothing left by another test.
        TestVoltEnvironment.get(stream -> {}, Map.of());
        assertEquals(URI.create("file:///P.java"), JavaProcessorConfigBuilder.builder().withSourceUri("file:///P.java").build().sourceUri());
        assertEquals("function process(input) { return input; }",
                JavaScriptProcessorConfigBuilder.builder().withScript("function process(input) { return input; }").build().script());
        // Without withTimeout the Python timeout is 1 second; withTimeout(2, SECONDS) replaces it.
        assertEquals(Duration.ofSeconds(1), PythonProcessorConfigBuilder.builder().withScript("s").build().timeout());
        assertEquals(Duration.ofSeconds(2), PythonProcessorConfigBuilder.builder().withScript("s").withTimeout(2, TimeUnit.SECONDS).build().timeout());
    }

    @Test
    void missingScriptAndBadTimeoutFailWithTheirMessages() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // All four builders give this message when neither script nor scriptUrl is set.
        String message = "Either script or scriptUrl must be provided";
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> JavaScriptProcessorConfigBuilder.builder().build()).getMessage());
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> JavaScriptConfigBuilder.builder().build()).getMessage());
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> PythonProcessorConfigBuilder.builder().build()).getMessage());
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> PythonConfigBuilder.builder().build()).getMessage());

        TestVoltEnvironment.get(stream -> {}, Map.of("processor", Map.of("python", Map.of("timeout", "soon"))));
        // builder() itself throws here, because it reads the bad "soon" timeout from the global
        // configuration when created.
        String badTimeout = assertThrows(RuntimeException.class, PythonProcessorConfigBuilder::builder).getMessage();
        assertTrue(badTimeout.startsWith("String cannot be parsed to a Duration: 'soon'"), badTimeout);
        // An explicit path with no node behind it is rejected, and the message names that path.
        assertEquals("No configuration found for path:processor.js",
                assertThrows(IllegalArgumentException.class, () -> JavaScriptProcessorConfigBuilder.builder().configure("processor.js")).getMessage());
    }

    @Test
    void engineResourcesAreConfiguredUnderTheEnginesNames() {
        List<Object> built = new ArrayList<>();
        // Each entry keeps its settings under a key beside "name". All three are empty, so the
        // built configurations equal the no-argument ones.
        Map<String, Object> resources = Map.of("resources", List.of(
                Map.of("name", JavaEngine.RESOURCE_NAME, "java-engine", Map.of()),
                Map.of("name", JavaScriptEngine.RESOURCE_NAME, "javascript-engine", Map.of()),
                Map.of("name", "python-engine", "python-engine", Map.of())));
        // createStream alone runs the configureResource callbacks, in the order they are
        // registered; no item is processed.
        TestVoltEnvironment.get(stream -> stream
                .configureResource(JavaEngine.RESOURCE_NAME, JavaResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource(JavaScriptEngine.RESOURCE_NAME, JavaScriptResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("python-engine", PythonResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .consumeFromSource(NOTHING)
                .terminateWithSink(item -> {}), resources).createStream();

        assertEquals(List.of(new JavaResourceConfig(), new JavaScriptResourceConfig(), new PythonResourceConfig()), built);
    }
}
