package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.pipeline.VoltStreamSource;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.http.resource.api.HttpResourceConfig;
import org.galdevo.stream.plugin.http.resource.api.HttpResourceConfigBuilder;
import org.galdevo.stream.plugin.http.resource.api.HttpsResourceConfig;
import org.galdevo.stream.plugin.http.resource.api.HttpsResourceConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P4: the HTTP resources (the HTTP source and sink come with the TLS and retry builders).
 */
class HttpConfigurationTest {

    static final VoltStreamSource<Object> NOTHING = (batchId, consumer, context) -> {};

    @Test
    void resourcesAreConfiguredByNameInAPipeline() {
        List<Object> built = new ArrayList<>();
        Map<String, Object> resources = Map.of("resources", List.of(
                Map.of("name", "http-client", "http", Map.of()), Map.of("name", "https-client", "https", Map.of())));
        TestVoltEnvironment.get(stream -> stream
                .configureResource("http-client", HttpResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .configureResource("https-client", HttpsResourceConfigBuilder.class, builder -> built.add(builder.build()))
                .consumeFromSource(NOTHING)
                .terminateWithSink(item -> {}), resources).createStream();

        assertEquals(List.of(new HttpResourceConfig(), new HttpsResourceConfig()), built);
        assertEquals("No configuration found for path:https-client",
                assertThrows(IllegalArgumentException.class, () -> HttpsResourceConfigBuilder.builder().configure("https-client")).getMessage());
    }
}
