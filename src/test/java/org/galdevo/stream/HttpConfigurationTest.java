/*
 * Checks the HTTP plugin's configuration. It covers named http and https resources configured
 * inside a pipeline, and the HTTP source and sink read from the source.http and sink.http paths or
 * built in code. It also checks the errors for missing or unknown values. Each test first
 * registers its map through TestVoltEnvironment.get, and builders made afterwards read from it.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoders;
import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.http.api.HttpSinkConfig;
import org.galdevo.stream.plugin.http.api.HttpSinkConfigBuilder;
import org.galdevo.stream.plugin.http.api.HttpSourceConfig;
import org.galdevo.stream.plugin.http.api.HttpSourceConfigBuilder;
import org.galdevo.stream.plugin.http.resource.api.HttpResourceConfig;
import org.galdevo.stream.plugin.http.resource.api.HttpResourceConfigBuilder;
import org.galdevo.stream.plugin.http.resource.api.HttpsResourceConfig;
import org.galdevo.stream.plugin.http.resource.api.HttpsResourceConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P4: the HTTP source, sink and resources.
 */
class HttpConfigurationTest {

    /**
     * A source that never hands anything to the consumer, so a pipeline can be built without
     * producing items.
     */
    static final VoltStreamSource<Object> NOTHING = (batchId, consumer, context) -> {};

    @Test
    void resourcesAreConfiguredByNameInAPipeline() {
        List<Object> built = new ArrayList<>();
        // Resources are listed under "resources" as maps with a name and a type key. The empty
        // type maps leave every field at its default.
        Map<String, Object> resources = Map.of("resources", List.of(
                Map.of("name", "http-client", "http", Map.of()), Map.of("name", "https-client", "https", Map.of())));
        // configureResource matches the name against an entry of the list and passes a builder for
        // it to the callback. createStream builds the pipeline without executing it, which is
        // enough to run these callbacks.
        TestVoltEnvironment.get(stream -> stream
                .configureResource("http-client", HttpResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("https-client", HttpsResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .consumeFromSource(NOTHING)
                .terminateWithSink(item -> {}), resources).createStream();

        // Both results equal freshly constructed configs, so the empty entries add nothing.
        assertEquals(List.of(new HttpResourceConfig(), new HttpsResourceConfig()), built);
        // A resource name is not a configuration path of its own, so configure with it fails
        // outside the pipeline.
        assertEquals("No configuration found for path:https-client",
                assertThrows(IllegalArgumentException.class, () -> HttpsResourceConfigBuilder.builder().configure("https-client")).getMessage());
    }

    @Test
    void sourceAndSinkFromTheMapAndFromCode() {
        // The insecure flag is given as the string "true" and still reads as a boolean, and "5s"
        // becomes five seconds.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "source", Map.of("http", Map.of("address", "0.0.0.0:8080", "decoder", "lines", "readIdleTimeout", "5s",
                        "ssl", Map.of("trustStoreFile", "/ca.pem", "insecure", "true"))),
                "sink", Map.of("http", Map.of("address", "api.local:443", "headers", Map.of("x-key", "k"),
                        "retryConfiguration", Map.of("retries", 4)))));
        HttpSourceConfig source = new HttpSourceConfigBuilder().build();
        // The decoder name "lines" resolves to the shared lines decoder instance, hence
        // assertSame.
        assertSame(Decoders.toLinesDecoder(), source.decoder());
        assertEquals(Duration.ofSeconds(5), source.readIdleTimeout());
        assertEquals(Path.of("/ca.pem"), source.ssl().orElseThrow().trustStoreFile());
        assertTrue(source.ssl().orElseThrow().insecure());
        HttpSinkConfig sink = new HttpSinkConfigBuilder().build();
        assertEquals(Map.of("x-key", "k"), sink.headers());
        assertEquals(4, sink.retryConfiguration().retries());

        // Decoders.fromString("charSequence") returns the same instance as toCharSequenceDecoder.
        // The address string is split into host and port 9000.
        HttpSourceConfig fromCode = HttpSourceConfigBuilder.builder().withAddressString("host:9000")
                .withDecoder(Decoders.fromString("charSequence")).build();
        assertEquals(HostAndPort.fromParts("host", 9000), fromCode.address());
        assertSame(Decoders.toCharSequenceDecoder(), fromCode.decoder());
    }

    @Test
    void aMissingPortDecoderOrAddressAndAnUnknownDecoderFail() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // An HTTP source address without a port fails at build, because no default port is filled
        // in.
        assertTrue(assertThrows(IllegalStateException.class, () -> HttpSourceConfigBuilder.builder().withAddressString("host").build())
                .getMessage().contains("Required field 'address' is missing port value."));
        // Once the address is complete, the decoder is the required field still missing.
        assertTrue(assertThrows(IllegalStateException.class, () -> HttpSourceConfigBuilder.builder().withAddress("host", 80).build())
                .getMessage().startsWith("The configuration org.galdevo.stream.plugin.http.api.HttpSourceConfig requires field 'decoder' to be set."));
        // With an empty map and nothing set in code, the sink lacks its required address.
        assertTrue(assertThrows(IllegalStateException.class, () -> HttpSinkConfigBuilder.builder().build())
                .getMessage().startsWith("The configuration org.galdevo.stream.plugin.http.api.HttpSinkConfig requires field 'address' to be set."));
        // The error lists the names that fromString accepts.
        assertEquals("Unknown decoder: 'json', expected one of: lines, charSequence",
                assertThrows(IllegalArgumentException.class, () -> Decoders.fromString("json")).getMessage());
    }
}
