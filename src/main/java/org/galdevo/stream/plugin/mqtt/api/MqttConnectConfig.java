package org.galdevo.stream.plugin.mqtt.api;

/**
 * Additional options of the connection an MQTT client makes to the broker.
 */
public record MqttConnectConfig() {
}
