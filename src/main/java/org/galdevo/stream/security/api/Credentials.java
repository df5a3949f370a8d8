/*
 * Holds the username and password presented to an MQTT broker. apply adds them to an MQTT 5
 * CONNECT builder as simple authentication.
 */
package org.galdevo.stream.security.api;

import com.hivemq.client.mqtt.mqtt5.message.auth.Mqtt5SimpleAuth;
import com.hivemq.client.mqtt.mqtt5.message.connect.Mqtt5ConnectBuilder;

import java.nio.charset.StandardCharsets;

import org.galdevo.stream.processor.VoltSP;

public record Credentials(
        @VoltSP.Documentation.Field(description = "The username to present to the broker.")
        String username,

        @VoltSP.Documentation.Field(description = "The password to present to the broker.")
        String password
) {

    public Mqtt5ConnectBuilder apply(Mqtt5ConnectBuilder builder) {
        // Both values must be present: if either is null, the builder is returned unchanged, so a
        // username is never sent alone. The password is sent as UTF-8 bytes.
        if(username != null && password != null) {
            return builder
                    .simpleAuth(
                            Mqtt5SimpleAuth.builder()
                            .username(username())
                            .password(
                                    password().getBytes(StandardCharsets.UTF_8))
                            .build());
        }
        return builder;
    }
}
