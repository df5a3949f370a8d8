/*
 * Builds MqttReconnectConfig from an initial and a maximum delay. Both start at the documented
 * defaults of 1s and 120s. The with methods replace them, and configureBuilder may then overwrite
 * them from keys under a configuration path. build reads the current fields, so it can be called
 * again after further changes.
 */
package org.galdevo.stream.plugin.mqtt.api;

import java.time.Duration;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

public final class MqttReconnectConfigBuilder {

    /**
     * Defaults are parsed with the same parser that configureBuilder uses for configured strings.
     */
    private Duration initialDelay = DurationParser.parse("1s");
    private Duration maxDelay = DurationParser.parse("120s");

    public MqttReconnectConfig build() {
        return new MqttReconnectConfig(initialDelay, maxDelay);
    }

    public MqttReconnectConfigBuilder withInitialDelay(Duration initialDelay) {
        this.initialDelay = initialDelay;
        return this;
    }

    public MqttReconnectConfigBuilder withMaxDelay(Duration maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    /**
     * Only keys present under the path overwrite a field.
     */
    public MqttReconnectConfigBuilder configureBuilder(Configuration configuration, String path) {
        // An absent key keeps the current value, whether that is a default or was set by an
        // earlier with call; each key is looked up on its own.
        var part = configuration.findByPath(path, "initialDelay");
        if (part.hasValue()) {
            this.initialDelay = DurationParser.parse(part.getValue());
        }
        part = configuration.findByPath(path, "maxDelay");
        if (part.hasValue()) {
            this.maxDelay = DurationParser.parse(part.getValue());
        }
        return this;
    }

    public static MqttReconnectConfigBuilder builder() {
        return new MqttReconnectConfigBuilder();
    }
}
