package org.galdevo.stream.plugin.mqtt.api;

import java.time.Duration;

import org.galdevo.stream.processor.VoltSP;

/**
 * Automatic reconnect with an exponential backoff between the initial and the maximum delay.
 */
public record MqttReconnectConfig(
        @VoltSP.Documentation.Field(
                description = "The delay before the first reconnect attempt.",
                defaultValue = "1s")
        Duration initialDelay,
        @VoltSP.Documentation.Field(
                description = "The longest delay between two reconnect attempts.",
                defaultValue = "120s")
        Duration maxDelay
) {
}
