package org.galdevo.stream.plugin.mqtt.api;

import java.time.Duration;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

public final class MqttConnectConfigBuilder {

    private Duration keepAlive = DurationParser.parse("60s");
    private boolean cleanStart = true;
    private Duration sessionExpiryInterval = DurationParser.parse("0s");

    public MqttConnectConfig build() {
        return new MqttConnectConfig(keepAlive, cleanStart, sessionExpiryInterval);
    }

    public MqttConnectConfigBuilder withKeepAlive(Duration keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public MqttConnectConfigBuilder withCleanStart(boolean cleanStart) {
        this.cleanStart = cleanStart;
        return this;
    }

    public MqttConnectConfigBuilder withSessionExpiryInterval(Duration sessionExpiryInterval) {
        this.sessionExpiryInterval = sessionExpiryInterval;
        return this;
    }

    /**
     * Only keys present under the path overwrite a field.
     */
    public MqttConnectConfigBuilder configureBuilder(Configuration configuration, String path) {
        var part = configuration.findByPath(path, "keepAlive");
        if (part.hasValue()) {
            this.keepAlive = DurationParser.parse(part.getValue());
        }
        part = configuration.findByPath(path, "cleanStart");
        if (part.hasValue()) {
            this.cleanStart = part.asBoolean();
        }
        part = configuration.findByPath(path, "sessionExpiryInterval");
        if (part.hasValue()) {
            this.sessionExpiryInterval = DurationParser.parse(part.getValue());
        }
        return this;
    }

    public static MqttConnectConfigBuilder builder() {
        return new MqttConnectConfigBuilder();
    }
}
