package org.galdevo.stream.plugin.mqtt.api;

import java.time.Duration;

import org.galdevo.stream.processor.VoltSP;

/**
 * Options of the MQTT CONNECT packet that a client sends to the broker.
 */
public record MqttConnectConfig(
        @VoltSP.Documentation.Field(
                description = "The longest time between two packets the client sends before the broker drops the connection.",
                defaultValue = "60s")
        Duration keepAlive,
        @VoltSP.Documentation.Field(
                description = "Whether the broker discards any session state of this client when it connects.",
                defaultValue = "true")
        boolean cleanStart,
        @VoltSP.Documentation.Field(
                description = "How long the broker keeps the session after the client disconnects.",
                defaultValue = "0s")
        Duration sessionExpiryInterval
) {
}
