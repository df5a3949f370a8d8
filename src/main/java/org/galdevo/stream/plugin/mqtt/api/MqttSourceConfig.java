package org.galdevo.stream.plugin.mqtt.api;

import java.util.Optional;
import java.util.UUID;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.oauth.OAuthConfigurator;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.security.api.Credentials;
import org.galdevo.stream.security.api.SslConfig;

/**
 * The configuration of the {@code Source} of type {@code mqtt}.
 * <p>
 * The {@code mqtt} source connects to an MQTT broker to consume publish messages from specified topics.
 * It supports configuration of basic attributes like the broker’s host and port, topic filter,
 * shared subscription group name, and message Quality of Service (QoS) level. Additionally it supports
 * basic authentication, TLS as well as OAuth.
 * Consumed messages are represented by the `MqttPublishMessage` record, which encapsulates MQTT-specific
 * attributes such as the payload, retain flag, message expiry, payload format, and user properties.
 * MQTT source uses shared subscription to distribute incoming messages between all the workers.
 *
 * @param identifier Identifier of the client used to connect to brokers. If no value was provided it will use a random UUID with `voltsp-source-` prefix.
 * @param address Sets the address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
 * @param topicFilter Specifies the MQTT topic filter to subscribe to, supporting wildcards for flexible subscriptions.
 * @param groupName Shared subscription group name.
 * @param websocket Configuration for a WebSocket transport to use by MQTT clients.
 * @param qos Quality of Service (QoS) according to the MQTT specification.
 * @param ssl Secure transport configuration.
 * @param auth If not specified no authentication is used.
 * @param connect Additional connect options.
 * @param reconnect Automatic reconnect strategy using an exponential backoff with configurable initial and maximum delays.
 * @param oauth Configures the OAuth details.
 */
@VoltSP.Source(name = "mqtt",
        implementation = "org.galdevo.stream.plugin.mqtt.MqttSource")
@VoltSP.Documentation(
        description = """
                The $source$ source connects to an MQTT broker to consume publish messages from specified topics.
                It supports configuration of basic attributes like the broker’s host and port, topic filter,
                shared subscription group name, and message Quality of Service (QoS) level. Additionally it supports
                basic authentication, TLS as well as OAuth.
                
                Consumed messages are represented by the `MqttPublishMessage` record, which encapsulates MQTT-specific
                attributes such as the payload, retain flag, message expiry, payload format, and user properties.
                
                MQTT source uses shared subscription to distribute incoming messages between all the workers.
                """,
        configurations = {
            @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA,
                    code = """
                            MqttSourceConfigBuilder.builder()
                                 .withGroupName("group1")
                                 .withTopicFilter("sensors/#")
                                 .withAddressHost("localhost")
                                 .withAddressPort(61616)
                                 .withQos(MqttMessageQoS.AT_LEAST_ONCE)
                            """),
            @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML,
                    code = """
                            source:
                               mqtt:
                                 address: "mqtt.example.com:1883"
                                 topicFilter: "sensors/#"
                                 groupName: "group1"
                                 qos: "AT_LEAST_ONCE"
                            """)
        },
        examples = {
            @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA,
                    inline = """

                            ```java
                            stream
                                   .withName("Read data from Mqtt and convert payload to string")
                                   .consumeFromSource(
                                           MqttSourceConfigBuilder.builder()
                                                   .withAddress("mqtt.example.com", "1883")
                                                   .withGroupName("device-group")
                                                   .withTopicFilter("devices/+/data")
                                                   .withQos(MqttMessageQoS.AT_LEAST_ONCE)
                                   )
                                   .processWith(mqttPublishMessage -> mqttPublishMessage.payload())
                                   .processWith(readOnlyBuffer -> {
                                           ByteBuffer tempBuffer = readOnlyBuffer.duplicate();
                                        byte[] bytes = new byte[tempBuffer.remaining()];
                                        tempBuffer.get(bytes);
                                        return new String(bytes);
                                   })
                                   .terminateWithSink(sink);
                            ```

                            This configuration connects to an MQTT broker at `mqtt.example.com` on port `1883`
                             subscribes to topics matching `devices/+/data`,
                             and processes messages with an at-least-once QoS level.
                            """),
            @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML,
                    inline = """
                            
                            ```yaml
                            source:
                               mqtt:
                                 address: "mqtt.example.com:1883'
                                 topicFilter: "devices/+/data"
                                 groupName: "device-group"
                                 qos: "AT_LEAST_ONCE"
                            ```
                            
                            This configuration connects to an MQTT broker at `mqtt.example.com` on port `1883`
                             subscribes to topics matching `devices/+/data`,
                             and processes messages with an at-least-once QoS level.
                            """),
        }
)
public record MqttSourceConfig(
                               @VoltSP.Documentation.Field(
                                       description = "Identifier of the client used to connect to brokers."
                                               + " If no value was provided it will use a random UUID with `voltsp-source-` prefix.")
                               String identifier,
                               @VoltSP.Documentation.Field(
                                       description = "Sets the address of the MQTT broker to connect to in `host:port` format."
                                               + " When omitted the port is set to `1883`.",
                                       required = true,
                                       defaultValue = "1883")
                               HostAndPort address,
                               @VoltSP.Documentation.Field(
                                       description = "Specifies the MQTT topic filter to subscribe to, supporting wildcards for flexible subscriptions.",
                                       required = true)
                               String topicFilter,
                               @VoltSP.Documentation.Field(
                                       description = "Shared subscription group name.",
                                       required = true)
                               String groupName,
                               @VoltSP.Documentation.Field(
                                       description = "Configuration for a WebSocket transport to use by MQTT clients.")
                               MqttWebSocketConfig websocket,
                               @VoltSP.Documentation.Field(
                                       description = "Quality of Service (QoS) according to the MQTT specification.",
                                       defaultValue = "AT_LEAST_ONCE")
                               MqttMessageQoS qos,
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
                               Optional<OAuthConfigurator> oauth) {

    // Compact constructor, so every way of creating the record, including direct construction,
    // passes through this default.
    public MqttSourceConfig {
        // Only null is replaced; an empty identifier is kept unchanged as it is.
        if (identifier == null) {
            // A new random id is made on each construction, so two configs built without an
            // identifier never share a client id.
            identifier = "voltsp-source-" + UUID.randomUUID();
        }
    }
}
