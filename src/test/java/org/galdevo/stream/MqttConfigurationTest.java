/*
 * Checks MQTT source and sink configuration, read from the source.mqtt and sink.mqtt paths or
 * built in code, including the reconnect, OAuth, TLS and websocket parts and their defaults.
 * Builders made after TestVoltEnvironment.get read the map. A missing required field fails at
 * build with IllegalStateException, while configure rejects an invalid value at once with
 * IllegalArgumentException. The tests also pin port 1883 and QoS AT_LEAST_ONCE as defaults.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.oauth.OAuthConfigurator;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.mqtt.api.MqttMessageQoS;
import org.galdevo.stream.plugin.mqtt.api.MqttReconnectConfig;
import org.galdevo.stream.plugin.mqtt.api.MqttSinkConfig;
import org.galdevo.stream.plugin.mqtt.api.MqttSinkConfigBuilder;
import org.galdevo.stream.plugin.mqtt.api.MqttSourceConfig;
import org.galdevo.stream.plugin.mqtt.api.MqttSourceConfigBuilder;
import org.galdevo.stream.security.api.Credentials;
import org.junit.jupiter.api.Test;

/**
 * P5: MQTT source and sink configuration with reconnect, OAuth and TLS parts, from code
 * and from the configuration map.
 */
class MqttConfigurationTest {

    @Test
    void sourceAndSinkFromTheMap() {
        // The qos value is lower-case text and the scopes are one comma-separated string.
        // Durations such as "2s" and "1m" are strings parsed into Duration.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "source", Map.of("mqtt", Map.of(
                        "address", "broker:8883",
                        "topicFilter", "sensors/#",
                        "groupName", "g1",
                        "qos", "exactly_once",
                        "reconnect", Map.of("initialDelay", "2s", "maxDelay", "1m"),
                        "auth", Map.of("username", "user", "password", "pw"),
                        "ssl", Map.of("trustStoreFile", "/ca.pem"),
                        "oauth", Map.of("tokenUrl", "https://idp/token", "clientId", "c", "scopes", "read, write",
                                "ssl", Map.of("insecure", true)))),
                "sink", Map.of("mqtt", Map.of(
                        "identifier", "writer",
                        "address", "broker:1883",
                        "websocket", Map.of("subpath", "/mqtt"),
                        "retry", Map.of("retries", 2)))));

        MqttSourceConfig source = new MqttSourceConfigBuilder().build();
        assertEquals(HostAndPort.fromParts("broker", 8883), source.address());
        assertEquals("sensors/#", source.topicFilter());
        // "exactly_once" maps onto the upper-case enum constant.
        assertEquals(MqttMessageQoS.EXACTLY_ONCE, source.qos());
        assertEquals(new MqttReconnectConfig(Duration.ofSeconds(2), Duration.ofMinutes(1)), source.reconnect());
        // The source's auth is compared directly rather than through an Optional.
        assertEquals(new Credentials("user", "pw"), source.auth());
        assertEquals(Path.of("/ca.pem"), source.ssl().orElseThrow().trustStoreFile());
        OAuthConfigurator oauth = source.oauth().orElseThrow();
        // "read, write" is split on the comma and trimmed into two scopes.
        assertEquals(List.of("read", "write"), oauth.scopes());
        // The map gives no grant type, so the default client_credentials applies.
        assertEquals("client_credentials", oauth.grantType());
        // The OAuth part has its own ssl settings, separate from the source's.
        assertTrue(oauth.ssl().orElseThrow().insecure());
        // With no identifier in the map, one is generated with the voltsp-source- prefix; only
        // that prefix is fixed.
        assertTrue(source.identifier().startsWith("voltsp-source-"));

        MqttSinkConfig sink = new MqttSinkConfigBuilder().build();
        assertEquals("writer", sink.identifier());
        assertEquals("/mqtt", sink.websocket().subpath());
        assertEquals(2, sink.retry().retries());
        // Parts absent from the sink's map come back as empty Optionals.
        assertEquals(Optional.empty(), sink.ssl());
        assertEquals(Optional.empty(), sink.oauth());
        // Unset reconnect delays default to one second initial and 120 seconds maximum.
        assertEquals(new MqttReconnectConfig(Duration.ofSeconds(1), Duration.ofSeconds(120)), sink.reconnect());
    }

    @Test
    void sourceAndSinkFromCode() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // Each with...Builder callback receives the nested builder for that part and sets fields
        // on it.
        MqttSourceConfig source = MqttSourceConfigBuilder.builder()
                .withAddressHost("broker")
                .withTopicFilter("devices/+/data")
                .withGroupName("devices")
                .withReconnectBuilder(reconnect -> reconnect.withMaxDelay(Duration.ofSeconds(5)))
                .withOauthBuilder(oauth -> oauth.withTokenUrl("https://idp/token").withGrantType("password")
                        .withUsername("u").withPassword("p"))
                .withSslBuilder(ssl -> ssl.withInsecure(true))
                .build();
        // A host given alone gets port 1883.
        assertEquals("broker:1883", source.address().toString());
        // No qos is set, so AT_LEAST_ONCE is the default.
        assertEquals(MqttMessageQoS.AT_LEAST_ONCE, source.qos());
        assertEquals(Duration.ofSeconds(5), source.reconnect().maxDelay());
        // The grant type set in code replaces the client_credentials default.
        assertEquals("password", source.oauth().orElseThrow().grantType());
        assertTrue(source.ssl().orElseThrow().insecure());

        MqttSinkConfig sink = MqttSinkConfigBuilder.builder()
                .withAddress("broker", 1884)
                .withAuthBuilder(auth -> auth.withUsername("u").withPassword("p"))
                .withOauthBuilder(oauth -> oauth.withClientId("c").withScopes(List.of("s")))
                .build();
        assertEquals(1884, sink.address().port());
        assertEquals(List.of("s"), sink.oauth().orElseThrow().scopes());
    }

    @Test
    void missingFieldsAndBadValuesFail() {
        // The map holds only the paths badQos and noPort, so the no-argument builders find no
        // sink.mqtt entry.
        TestVoltEnvironment.get(stream -> {}, Map.of(
                "badQos", Map.of("qos", "twice"),
                "noPort", Map.of("address", "broker", "topicFilter", "t", "groupName", "g")));

        IllegalStateException noHost = assertThrows(IllegalStateException.class,
                () -> MqttSinkConfigBuilder.builder().build());
        // With no address at all, the error names the missing host.
        assertTrue(noHost.getMessage().contains("Required field 'address' is missing host value."), noHost.getMessage());
        IllegalStateException noTopic = assertThrows(IllegalStateException.class,
                () -> MqttSourceConfigBuilder.builder().withAddressHost("b").withGroupName("g").build());
        assertTrue(noTopic.getMessage().contains("requires field 'topicFilter' to be set."));
        IllegalStateException noPort = assertThrows(IllegalStateException.class,
                () -> MqttSinkConfigBuilder.builder().withAddressString("broker").build());
        assertTrue(noPort.getMessage().contains("Required field 'address' is missing port value."));
        assertEquals(HostAndPort.fromParts("broker", 1883), MqttSinkConfigBuilder.builder().configure("noPort").build().address());
        assertEquals(HostAndPort.fromParts("broker", 1883), MqttSourceConfigBuilder.builder().configure("noPort").build().address());
        IllegalArgumentException badQos = assertThrows(IllegalArgumentException.class,
                () -> MqttSourceConfigBuilder.builder().configure("badQos"));
        assertEquals("The value for 'badQos.qos' is invalid: 'twice'", badQos.getMessage());
    }
}
