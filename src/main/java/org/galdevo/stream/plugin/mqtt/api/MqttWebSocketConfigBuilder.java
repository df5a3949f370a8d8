/*
 * Gathers the WebSocket subpath, set directly or read from configuration, and turns it into a
 * MqttWebSocketConfig record.
 */
package org.galdevo.stream.plugin.mqtt.api;

import org.galdevo.stream.execution.Configuration;

public final class MqttWebSocketConfigBuilder {

    private String subpath;

    /**
     * Build the {@link MqttWebSocketConfig}.
     */
    public MqttWebSocketConfig build() {
        // A subpath never set stays null, which apply treats as no WebSocket config.
        return new MqttWebSocketConfig(subpath);
    }

    public MqttWebSocketConfigBuilder withSubpath(String subpath) {
        this.subpath = subpath;
        return this;
    }

    /**
     * Matches an enum constant by name ignoring case, and throws with the path and value in the
     * message when none matches.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public MqttWebSocketConfigBuilder configureBuilder(
            Configuration configuration, String path) {

        Configuration.ConfigurationPart part;
        // Looks up the "subpath" key under the given path; when it has no value, a subpath set
        // earlier through withSubpath is kept.
        part = configuration.findByPath(path, "subpath");
        if (part.hasValue()) {
            this.subpath = part.asString();
        }
        return this;
    }

    public static MqttWebSocketConfigBuilder builder() {
        return new MqttWebSocketConfigBuilder();
    }
}
