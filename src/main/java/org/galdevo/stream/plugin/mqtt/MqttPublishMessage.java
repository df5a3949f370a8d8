package org.galdevo.stream.plugin.mqtt;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.plugin.mqtt.api.MqttMessageQoS;

/**
 * An MQTT publish message: what the {@code mqtt} source emits and the {@code mqtt} sink publishes.
 *
 * @param topic the topic the message was published to, or is to be published to
 * @param payload the payload, read-only
 * @param qos the Quality of Service of the message
 * @param retain whether the broker retains the message
 * @param messageExpiry how long the message lives, when it expires
 * @param utf8Payload whether the payload format indicator marks the payload as UTF-8 text
 * @param userProperties the user properties of the message
 */
public record MqttPublishMessage(
        String topic,
        ByteBuffer payload,
        MqttMessageQoS qos,
        boolean retain,
        Optional<Duration> messageExpiry,
        boolean utf8Payload,
        Map<String, String> userProperties) {
}
