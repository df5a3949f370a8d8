/*
 * Holds an optional WebSocket server path for an MQTT 5 client and applies it to a HiveMQ client
 * builder, adding a WebSocket config only when that path is set.
 */
package org.galdevo.stream.plugin.mqtt.api;

import com.hivemq.client.mqtt.mqtt5.Mqtt5ClientBuilder;

import org.galdevo.stream.api.Strings;
import org.galdevo.stream.processor.VoltSP;

public record MqttWebSocketConfig(
        @VoltSP.Documentation.Field(
                description = "The path that should be used when connecting to websocket endpoint.")
        String subpath
) {
    public Mqtt5ClientBuilder apply(Mqtt5ClientBuilder mqtt5ClientBuilder) {
        // A null or empty subpath returns the builder untouched, so no WebSocket config is
        // attached.
        if (!Strings.isNullOrEmpty(subpath())) {
            return mqtt5ClientBuilder.webSocketConfig(com.hivemq.client.mqtt.MqttWebSocketConfig.builder()
                    .serverPath(subpath())
                    .build());
        }
        return mqtt5ClientBuilder;
    }
}
