package org.galdevo.stream.plugin.mqtt.api;

import java.util.Optional;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.oauth.OAuthConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.security.api.Credentials;
import org.galdevo.stream.security.api.SslConfig;

/**
 * The configuration of the {@code Sink} of type {@code mqtt}: it publishes each
 * {@code MqttPublishMessage} to the MQTT broker at its address.
 */
@VoltSP.Sink(name = "mqtt",
        implementation = "org.galdevo.stream.plugin.mqtt.MqttSink")
public record MqttSinkConfig(
        @VoltSP.Documentation.Field(
                description = "Identifier of the client used to connect to brokers.")
        String identifier,
        @VoltSP.Documentation.Field(
                description = "Sets the address of the MQTT broker to connect to in `host:port` format."
                        + " When omitted the port is set to `1883`.",
                required = true,
                defaultValue = "1883")
        HostAndPort address,
        @VoltSP.Documentation.Field(
                description = "Configuration for a WebSocket transport to use by MQTT clients.")
        MqttWebSocketConfig websocket,
        @VoltSP.Documentation.Field(
                description = "Secure transport configuration.")
        Optional<SslConfig> ssl,
        @VoltSP.Documentation.Field(
                description = "If not specified no authentication is used.")
        Credentials auth,
        @VoltSP.Documentation.Field(
                description = "Additional connect options.")
        MqttConnectConfig connect,
        @VoltSP.Documentation.Field(
                description = "Automatic reconnect strategy using an exponential backoff with configurable initial and maximum delays.")
        MqttReconnectConfig reconnect,
        @VoltSP.Documentation.Field(
                description = "Configures the OAuth details.")
        Optional<OAuthConfigurator> oauth,
        @VoltSP.Documentation.Field(
                description = "Configuration for retry and backoff logic.")
        RetryConfiguration retry,
        @VoltSP.Documentation.Field(
                description = "Optional exception handler for managing exceptions during processing.")
        ExceptionHandler exceptionHandler) {
}
