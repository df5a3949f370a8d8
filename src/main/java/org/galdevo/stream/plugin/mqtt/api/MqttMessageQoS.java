package org.galdevo.stream.plugin.mqtt.api;

/**
 * Quality of Service levels of the MQTT specification, in the order of their levels 0, 1 and 2.
 */
public enum MqttMessageQoS {
    /**
     * The order matches the MQTT levels 0, 1 and 2, so ordinal() equals the level.
     */
    AT_MOST_ONCE,
    AT_LEAST_ONCE,
    EXACTLY_ONCE
}
