/*
 * Tests for ONNX processor and resource configs, the download manager config and the file cache
 * config. Each is built from a nested configuration map installed with TestVoltEnvironment.get,
 * from builder calls, or from both at once. In the resource test, a pipeline maps named
 * "resources" entries to builder classes, and createStream alone is enough to run the build
 * callbacks. The other tests check the errors for a missing or doubled model source, missing
 * required fields and invalid enum or duration text.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.onnxruntime.OrtSession.SessionOptions.ExecutionMode;
import ai.onnxruntime.OrtSession.SessionOptions.OptLevel;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.download.api.DownloadManagerConfig;
import org.galdevo.stream.plugin.download.api.DownloadManagerConfigBuilder;
import org.galdevo.stream.plugin.download.api.FileCacheConfig;
import org.galdevo.stream.plugin.download.api.FileCacheConfigBuilder;
import org.galdevo.stream.plugin.onnx.api.OnnxGenaiProcessorConfig;
import org.galdevo.stream.plugin.onnx.api.OnnxGenaiProcessorConfigBuilder;
import org.galdevo.stream.plugin.onnx.api.OnnxGenaiResourceConfig;
import org.galdevo.stream.plugin.onnx.api.OnnxGenaiResourceConfigBuilder;
import org.galdevo.stream.plugin.onnx.api.OnnxProcessorConfig;
import org.galdevo.stream.plugin.onnx.api.OnnxProcessorConfigBuilder;
import org.galdevo.stream.plugin.onnx.api.OnnxResourceConfig;
import org.galdevo.stream.plugin.onnx.api.OnnxResourceConfigBuilder;
import org.galdevo.stream.plugin.onnx.api.OrtSessionOptionsBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * P9: ONNX processors and resources, the download manager and the file cache.
 */
class OnnxConfigurationTest {

    /**
     * A source that never calls its consumer, so the pipeline has no items and only its resource
     * configuration does any work.
     */
    static final VoltStreamSource<Object> NOTHING = (batchId, consumer, context) -> {};

    /**
     * JUnit gives each test a fresh temporary directory, which every cache config here uses as its
     * directory.
     */
    @TempDir
    Path cache;

    @Test
    void processorBuildsFromTheMapWithItsCacheAndSessionOptions() {
        // The map mixes value kinds: an ISO duration text ("P1D"), lower-case enum names, integers
        // for numeric and string-valued settings, and a nested map of CUDA options.
        TestVoltEnvironment.get(stream -> {}, Map.of("processor", Map.of("onnx", Map.of(
                "modelUri", "file:///models/ids.onnx",
                "inputTensorName", "input",
                "cache", Map.of("directory", cache.toString(), "maxCacheSize", 1024, "expirationTime", "P1D", "cleanupOnStart", true),
                "sessionOptions", Map.of("intraOpNumThreads", 2, "graphOptimizationLevel", "basic_opt",
                        "executionMode", "sequential", "cudaExecutionProviderOptions", Map.of("arena", 1),
                        "profilerFilePath", "/tmp/ids.prof", "logSeverityLevel", 2, "logId", "ids")))));

        // The public constructor reads the processor.onnx section of the installed map.
        OnnxProcessorConfig config = new OnnxProcessorConfigBuilder<>().build();

        assertEquals(URI.create("file:///models/ids.onnx"), config.modelUri());
        assertEquals("input", config.inputTensorName());
        // printDownloadProgress is absent from the map, so it is expected to default to false.
        assertFalse(config.printDownloadProgress());
        // "P1D" becomes Duration.ofDays(1); the cache is compared with equals, so directory, size,
        // expiration and cleanup flag must all match.
        assertEquals(new FileCacheConfig(cache, 1024, Duration.ofDays(1), true), config.cache());
        assertEquals(2, config.sessionOptions().intraOpNumThreads());
        assertEquals(OptLevel.BASIC_OPT, config.sessionOptions().graphOptimizationLevel());
        assertEquals(ExecutionMode.SEQUENTIAL, config.sessionOptions().executionMode());
        // The integer option value 1 comes back as the string "1".
        assertEquals(Map.of("arena", "1"), config.sessionOptions().cudaExecutionProviderOptions());
        // enableCpu is not set anywhere, so the expected default is true.
        assertTrue(config.sessionOptions().enableCpu());
        // Optional settings come back wrapped in Optional; the last assertion shows that a builder
        // with nothing set gives Optional.empty.
        assertEquals(Optional.of("/tmp/ids.prof"), config.sessionOptions().profilerFilePath());
        assertEquals(Optional.of(2), config.sessionOptions().logSeverityLevel());
        assertEquals(Optional.of("ids"), config.sessionOptions().logId());
        assertEquals(Optional.empty(), OrtSessionOptionsBuilder.builder().build().logId());
    }

    @Test
    void processorTakesExactlyOneModelSource() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // modelRef and modelUri exclude each other, so setting the reference leaves modelUri null.
        OnnxProcessorConfig byReference = OnnxProcessorConfigBuilder.builder().withModelRef("model").withInputTensorName("in")
                .withCacheBuilder(cache -> cache.withDirectory(this.cache)).build();
        assertEquals("model", byReference.modelRef());
        assertNull(byReference.modelUri());

        // The model-source check throws IllegalArgumentException, a different type from the
        // IllegalStateException of a missing required field.
        assertEquals("One of two options must be set: modelRef or modelUri but none where provided.",
                assertThrows(IllegalArgumentException.class, () -> OnnxProcessorConfigBuilder.builder().withInputTensorName("in")
                        .withCacheBuilder(cache -> cache.withDirectory(this.cache)).build()).getMessage());
        // startsWith is used because the message continues after this prefix.
        String both = assertThrows(IllegalArgumentException.class, () -> OnnxProcessorConfigBuilder.builder().withInputTensorName("in")
                .withModelRef("model").withModelUri("file:///m.onnx").withCacheBuilder(cache -> cache.withDirectory(this.cache)).build()).getMessage();
        assertTrue(both.startsWith("One of two options must be set: modelRef or modelUri but both where provided."), both);
        // No cache is set here, yet the reported failure is the missing input tensor name.
        String noTensor = assertThrows(IllegalStateException.class, () -> OnnxProcessorConfigBuilder.builder().withModelRef("m").build()).getMessage();
        assertTrue(noTensor.contains("requires field 'inputTensorName' to be set."), noTensor);

        // An invalid enum text in a nested section fails in builder(), and the message gives the
        // path down to sessionOptions.executionMode.
        TestVoltEnvironment.get(stream -> {}, Map.of("processor", Map.of("onnx", Map.of("sessionOptions", Map.of("executionMode", "fast")))));
        assertEquals("The value for 'processor.onnx.sessionOptions.executionMode' is invalid: 'fast'",
                assertThrows(IllegalArgumentException.class, OnnxProcessorConfigBuilder::builder).getMessage());
    }

    @Test
    void genaiProcessorBuildsFromCodeAndFromTheMap() {
        // streamResponse is the string "true" but is read as a boolean, and the integer 2048 in
        // properties becomes "2048".
        TestVoltEnvironment.get(stream -> {}, Map.of("processor", Map.of("onnx-genai", Map.of(
                "modelRef", "MyLLM", "streamResponse", "true", "properties", Map.of("max_length", 2048),
                "cache", Map.of("directory", cache.toString())))));
        OnnxGenaiProcessorConfig fromMap = new OnnxGenaiProcessorConfigBuilder().build();
        assertEquals("MyLLM", fromMap.modelRef());
        assertTrue(fromMap.streamResponse());
        assertEquals(Map.of("max_length", "2048"), fromMap.properties());
        // No chatTemplate was configured, so this is the default; each "\\n" in the Java literal
        // is a backslash followed by n, not a newline.
        assertEquals("<|user|>\\n{input} <|end|>\\n<|assistant|>", fromMap.chatTemplate());

        // Only modelUri is set in code, but the map installed above still supplies modelRef, so
        // the builder sees both and fails.
        String both = assertThrows(IllegalArgumentException.class,
                () -> OnnxGenaiProcessorConfigBuilder.builder().withModelUri("file:///phi").build()).getMessage();
        assertTrue(both.startsWith("One of two properties must be set: modelRef or modelUri but both where provided."), both);
    }

    @Test
    void resourcesAreConfiguredByNameInAPipeline() {
        List<Object> built = new ArrayList<>();
        // Each entry pairs a name with one section whose key selects the kind of resource. "2h" is
        // a short duration form.
        Map<String, Object> resources = Map.of("resources", List.of(
                Map.of("name", "ids", "onnx", Map.of("modelUri", "file:///ids.onnx", "cache", Map.of("directory", cache.toString()))),
                Map.of("name", "MyLLM", "onnx-genai", Map.of("modelUri", "s3-models://phi", "printDownloadProgress", true,
                        "cache", Map.of("directory", cache.toString()))),
                Map.of("name", "downloads", "download-manager", Map.of("printDownloadProgress", true,
                        "cache", Map.of("directory", cache.toString(), "expirationTime", "2h")))));
        // configureResource links each name to a builder class, and its callback builds the
        // config. createStream alone runs the callbacks, so execute is not needed to fill the
        // list.
        TestVoltEnvironment.get(stream -> stream
                .configureResource("ids", OnnxResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("MyLLM", OnnxGenaiResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("downloads", DownloadManagerConfigBuilder.class, builder -> built.add(builder.build()))
                .consumeFromSource(NOTHING)
                .terminateWithSink(item -> {}), resources).createStream();

        // When only a directory is given, the cache is expected to default to size 0, no
        // expiration and no cleanup on start; "2h" becomes two hours.
        assertEquals(List.of(
                new OnnxResourceConfig(URI.create("file:///ids.onnx"), false, new FileCacheConfig(cache, 0, null, false)),
                new OnnxGenaiResourceConfig(URI.create("s3-models://phi"), true, new FileCacheConfig(cache, 0, null, false)),
                new DownloadManagerConfig(true, new FileCacheConfig(cache, 0, Duration.ofHours(2), false))), built);
    }

    @Test
    void resourcesFailOnMissingModelAndCacheOnBadExpiration() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // Resource builders with nothing set name both the config class and the missing modelUri.
        String noModel = assertThrows(IllegalStateException.class, () -> OnnxResourceConfigBuilder.builder().build()).getMessage();
        assertTrue(noModel.contains("OnnxResourceConfig requires field 'modelUri' to be set."), noModel);
        String noGenaiModel = assertThrows(IllegalStateException.class, () -> OnnxGenaiResourceConfigBuilder.builder().build()).getMessage();
        assertTrue(noGenaiModel.contains("OnnxGenaiResourceConfig requires field 'modelUri' to be set."), noGenaiModel);

        // An amount and a TimeUnit are converted to a Duration: 1 DAYS gives Duration.ofDays(1).
        assertEquals(Duration.ofDays(1), FileCacheConfigBuilder.builder().withDirectory(cache).withExpirationTime(1, TimeUnit.DAYS).build().expirationTime());
        // Invalid text fails as soon as it is passed in, not later in build.
        String badExpiration = assertThrows(RuntimeException.class,
                () -> FileCacheConfigBuilder.builder().withExpirationTimeString("a day")).getMessage();
        assertTrue(badExpiration.startsWith("String cannot be parsed to a Duration: 'a day'"), badExpiration);
    }
}
