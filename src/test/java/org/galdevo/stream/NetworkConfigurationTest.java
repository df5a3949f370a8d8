/*
 * Tests for the network source and sink configuration builders, which take values from code calls
 * and from a nested configuration map installed with TestVoltEnvironment.get. Each test installs
 * its map before creating any builder, because builder creation already reads it and fails there
 * on invalid map values. The first test also runs a pipeline in which a registered producer turns
 * the source builder into a source that decodes a fixed buffer. The failure tests check the
 * message of each missing or invalid field.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoders;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.extension.ConfigurableSourceProducer;
import org.galdevo.stream.plugin.network.api.NetworkSinkConfig;
import org.galdevo.stream.plugin.network.api.NetworkSinkConfigBuilder;
import org.galdevo.stream.plugin.network.api.NetworkSourceConfig;
import org.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder;
import org.galdevo.stream.plugin.network.api.NetworkType;
import org.junit.jupiter.api.Test;

/**
 * P6: the network source and sink configuration.
 */
class NetworkConfigurationTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void sourceConfiguredFromTheMapDecodesLinesInAPipeline() {
        List<Object> received = new ArrayList<>();
        // The code call sets only the port; type, decoder and the socket option come from the map,
        // so the built config is expected to combine both.
        TestVoltEnvironment environment = TestVoltEnvironment.get(stream -> stream
                        .consumeFromSource(NetworkSourceConfigBuilder.<String>builder().withAddressPort(4242))
                        .terminateWithSink(item -> received.add(item)),
                Map.of("source", Map.of("network", Map.of("type", "tcp", "decoder", "lines", "socketOptions", Map.of("SO_RCVBUF", 65536)))));
        // Filled by the producer during execute, so the assertions after execute can inspect the
        // config the pipeline actually built.
        List<NetworkSourceConfig<?>> configs = new ArrayList<>();
        // The producer receives the builder passed to consumeFromSource and decides which source
        // runs for it; it must be registered before execute.
        ConfigurableSourceProducer<NetworkSourceConfigBuilder> producer = builder -> {
            NetworkSourceConfig<?> config = builder.build();
            configs.add(config);
            // "one\r\n" and "two\n" are complete lines and "thr" has no terminator, so only "one"
            // and "two" reach the sink: both CRLF and LF end a line, and a trailing fragment is
            // not emitted. The raw cast is needed because the consumer's type is not known here.
            return (batchId, consumer, context) -> config.decoder()
                    .decode(Unpooled.copiedBuffer("one\r\ntwo\nthr", StandardCharsets.UTF_8), (org.galdevo.stream.api.Consumer) consumer);
        };
        environment.register(NetworkSourceConfigBuilder.class, producer);

        environment.execute();

        assertEquals(List.of("one", "two"), received);
        NetworkSourceConfig<?> config = configs.get(0);
        // Only a port was given, so the host is expected to default to 0.0.0.0.
        assertEquals(HostAndPort.fromParts("0.0.0.0", 4242), config.address());
        assertEquals(NetworkType.TCP, config.type());
        // assertSame: the map value "lines" must resolve to the exact instance that
        // Decoders.toLinesDecoder returns.
        assertSame(Decoders.toLinesDecoder(), config.decoder());
        // The map held the integer 65536, but socket options come back as strings.
        assertEquals(Map.of("SO_RCVBUF", "65536"), config.socketOptions());
    }

    @Test
    void sourceFailsOnMissingFieldsAndBadValues() {
        // An empty map, so these builders see only what the code sets.
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // With nothing set, the missing port is reported, not the missing decoder.
        String noPort = assertThrows(IllegalStateException.class, () -> NetworkSourceConfigBuilder.builder().build()).getMessage();
        assertTrue(noPort.contains("Required field 'address' is missing port value."), noPort);
        String noDecoder = assertThrows(IllegalStateException.class,
                () -> NetworkSourceConfigBuilder.builder().withAddressPort(1).withType(NetworkType.UDP).build()).getMessage();
        assertTrue(noDecoder.contains("requires field 'decoder' to be set."), noDecoder);

        // An invalid map value fails in builder() itself, and the message names the full dotted
        // path.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of("network", Map.of("type", "sctp"))));
        assertEquals("The value for 'source.network.type' is invalid: 'sctp'",
                assertThrows(IllegalArgumentException.class, NetworkSourceConfigBuilder::builder).getMessage());
        // The message for an unknown decoder lists the accepted names.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of("network", Map.of("decoder", "csv"))));
        assertEquals("Unknown decoder: 'csv', expected one of: lines, charSequence",
                assertThrows(IllegalArgumentException.class, NetworkSourceConfigBuilder::builder).getMessage());
    }

    @Test
    void sinkBuildsFromCodeAndFromTheMap() {
        // The sink address is given as one "host:port" string.
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("network", Map.of("type", "udp", "address", "10.11.12.13:34567"))));
        // The public constructor reads the map just as builder() does.
        NetworkSinkConfig fromMap = new NetworkSinkConfigBuilder().build();
        assertEquals(NetworkType.UDP, fromMap.type());
        assertEquals(HostAndPort.fromParts("10.11.12.13", 34567), fromMap.address());

        // The map from the previous statement is still installed, so the port 34567 comes from it,
        // while the type and the host are replaced by the code calls.
        NetworkSinkConfig fromCode = NetworkSinkConfigBuilder.builder().withType(NetworkType.TCP).withAddressHost("h").build();
        assertEquals(HostAndPort.fromParts("h", 34567), fromCode.address());
        assertEquals(NetworkType.TCP, fromCode.type());
    }

    @Test
    void sinkFailsOnMissingFields() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // "h:1" gives both host and port, so only the type is missing.
        String noType = assertThrows(IllegalStateException.class,
                () -> NetworkSinkConfigBuilder.builder().withAddressString("h:1").build()).getMessage();
        assertTrue(noType.contains("requires field 'type' to be set."), noType);
        // A port alone fails on the host: unlike the source, the sink builder is expected not to
        // fill in a default host.
        String noHost = assertThrows(IllegalStateException.class,
                () -> NetworkSinkConfigBuilder.builder().withType(NetworkType.UDP).withAddressPort(1).build()).getMessage();
        assertTrue(noHost.contains("Required field 'address' is missing host value."), noHost);
    }
}
