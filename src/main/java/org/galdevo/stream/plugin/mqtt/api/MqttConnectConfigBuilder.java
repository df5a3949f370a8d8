/*
 * Builds the empty MqttConnectConfig; configureBuilder reads nothing from the configuration and
 * returns the same builder, so it can sit in a chain of calls.
 */
package org.galdevo.stream.plugin.mqtt.api;

import org.galdevo.stream.execution.Configuration;

public final class MqttConnectConfigBuilder {

    public MqttConnectConfig build() {
        return new MqttConnectConfig();
    }

    public MqttConnectConfigBuilder configureBuilder(Configuration configuration, String path) {
        return this;
    }

    public static MqttConnectConfigBuilder builder() {
        return new MqttConnectConfigBuilder();
    }
}
