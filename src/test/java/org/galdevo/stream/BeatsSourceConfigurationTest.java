/*
 * Checks that the Beats source config is built from code and from the "source.beats" section of
 * the configuration map, and that the builders fail with their messages on missing or bad values.
 * Also checks that BeatsSourceConfigurator keeps earlier settings when given a decoder, and that
 * it rereads another section through configure. Each test first makes an environment so the
 * builders and the configurator read its map.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Map;
import java.util.function.Function;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.beats.BeatsSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.beats.api.BeatsMessage;
import org.galdevo.stream.plugin.beats.api.BeatsSourceConfig;
import org.galdevo.stream.plugin.beats.api.BeatsSourceConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P3: the Beats source configuration, from code and from the configuration map.
 */
class BeatsSourceConfigurationTest {

    /**
     * One shared decoder instance, so assertSame can prove the config keeps the very function it
     * was given.
     */
    static final Function<BeatsMessage, String> MESSAGE = BeatsMessage::getMessage;

    @Test
    void buildsFromCodeAndFromTheMap() {
        // With no timeout set in code, clientInactivityTimeout defaults to 30 seconds.
        BeatsSourceConfig<String> fromCode = BeatsSourceConfigBuilder.<String>builder()
                .withAddress("0.0.0.0", 5044)
                .withDecoder(MESSAGE)
                .build();
        assertEquals(HostAndPort.fromParts("0.0.0.0", 5044), fromCode.address());
        assertEquals(Duration.ofSeconds(30), fromCode.clientInactivityTimeout());
        assertSame(MESSAGE, fromCode.decoder());

        // The address is given as "host:port" and the timeout in ISO-8601 ("PT1M" is one minute).
        // The decoder is stored in the map as the function object itself.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of("beats", Map.of(
                "address", "10.0.0.1:5045", "clientInactivityTimeout", "PT1M", "decoder", MESSAGE))));
        // The no-argument constructor reads source.beats.
        BeatsSourceConfig<String> fromMap = new BeatsSourceConfigBuilder<String>().build();
        assertEquals(HostAndPort.fromParts("10.0.0.1", 5045), fromMap.address());
        assertEquals(Duration.ofMinutes(1), fromMap.clientInactivityTimeout());
        assertSame(MESSAGE, fromMap.decoder());
    }

    @Test
    void missingFieldsAndBadValuesFailWithTheBuildersMessages() {
        // The bad duration fails inside builder() itself, which shows that the factory reads the
        // map at once rather than at build.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of("beats", Map.of("clientInactivityTimeout", "soon"))));
        String badTimeout = assertThrows(RuntimeException.class, BeatsSourceConfigBuilder::builder).getMessage();
        assertTrue(badTimeout.startsWith("String cannot be parsed to a Duration: 'soon'"), badTimeout);

        TestVoltEnvironment.get(stream -> {}, Map.of());
        // With an empty map the build fails on the first missing piece. No address fails on the
        // address, a host without a port fails on the port, and a full address without a decoder
        // fails on the decoder.
        String noAddress = assertThrows(IllegalStateException.class, () -> BeatsSourceConfigBuilder.builder().build()).getMessage();
        assertTrue(noAddress.contains("requires field 'address' to be set."), noAddress);
        String noPort = assertThrows(IllegalStateException.class,
                () -> BeatsSourceConfigBuilder.builder().withAddressHost("host").build()).getMessage();
        assertTrue(noPort.contains("Required field 'address' is missing port value."), noPort);
        String noDecoder = assertThrows(IllegalStateException.class,
                () -> BeatsSourceConfigBuilder.builder().withAddressString("host:1").build()).getMessage();
        assertTrue(noDecoder.contains("requires field 'decoder' to be set."), noDecoder);
        // This builder's message has no space after the colon, while the configurator's message
        // below has one; each assertion matches its own form exactly.
        assertEquals("No configuration found for path:source.other",
                assertThrows(IllegalArgumentException.class, () -> BeatsSourceConfigBuilder.builder().configure("source.other")).getMessage());
    }

    @Test
    void configuratorKeepsItsSettingsWhenGivenADecoder() {
        // The handler and decoder use the api.beats BeatsMessage type, which the configurator
        // expects.
        TestVoltEnvironment.get(stream -> {}, Map.of());
        ExceptionHandler handler = (inputs, context, error) -> {};
        Function<org.galdevo.stream.api.beats.BeatsMessage, String> decoder = org.galdevo.stream.api.beats.BeatsMessage::getMessage;
        // withDecoder comes last in the chain, and the assertions below show it keeps the address,
        // idle timeout and handler set before it.
        BeatsSourceConfigurator<String> configurator = BeatsSourceConfigurator.consume()
                .withAddress("0.0.0.0:5044")
                .withConnectionIdleTimeout(Duration.ofSeconds(10))
                .withExceptionHandler(handler)
                .withDecoder(decoder);

        assertEquals(HostAndPort.fromParts("0.0.0.0", 5044), configurator.getAddress());
        assertEquals(Duration.ofSeconds(10), configurator.getConnectionIdleTimeout());
        assertSame(handler, configurator.getExceptionHandler());
        assertSame(decoder, configurator.getDecoder());
    }

    @Test
    void configuratorReadsTheMap() {
        // "other" uses the key client_inactivity_timeout with the number 5, which the configurator
        // reads as five seconds.
        TestVoltEnvironment.get(stream -> {}, Map.of("source", Map.of(
                "beats", Map.of("address", "10.0.0.1:5044"),
                "other", Map.of("address", "10.0.0.2:5045", "client_inactivity_timeout", 5))));

        // consume() reads source.beats, which sets only the address, so the idle timeout keeps its
        // 30-second default.
        BeatsSourceConfigurator<String> configurator = BeatsSourceConfigurator.consume().withDecoder(message -> "");
        assertEquals(HostAndPort.fromParts("10.0.0.1", 5044), configurator.getAddress());
        assertEquals(Duration.ofSeconds(30), configurator.getConnectionIdleTimeout());

        // configure replaces both the address and the idle timeout with the values from
        // source.other.
        configurator.configure("source.other");
        assertEquals(HostAndPort.fromParts("10.0.0.2", 5045), configurator.getAddress());
        assertEquals(Duration.ofSeconds(5), configurator.getConnectionIdleTimeout());
        assertEquals("No configuration found for path: source.none",
                assertThrows(IllegalArgumentException.class, () -> configurator.configure("source.none")).getMessage());
    }
}
