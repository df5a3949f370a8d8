package org.galdevo.stream.plugin.mqtt.api;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.oauth.OAuthConfiguratorBuilder;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.mqtt.MqttPublishMessage;
import org.galdevo.stream.security.api.CredentialsBuilder;
import org.galdevo.stream.security.api.SslConfigBuilder;

/**
 * The {@code org.galdevo.stream.plugin.mqtt.api.MqttSourceConfig} builder to create
 * configuration instance of {@link MqttSourceConfig}
 *
 * @see MqttSourceConfig
 */
public final class MqttSourceConfigBuilder
        implements
            VoltStreamSourceConfigurator<MqttPublishMessage> {

    /**
     * Configuration path used by the builder to configure itself
     */
    public static final String CONFIG_PATH = "source.mqtt";

    private String identifier;
    /**
     * Starts with an empty host and port 1883; build() rejects this value until a non-blank host
     * is set.
     */
    private HostAndPort address = HostAndPort.fromString(":1883");
    private String topicFilter;
    private String groupName;
    private MqttWebSocketConfigBuilder websocket = MqttWebSocketConfigBuilder.builder();
    /**
     * The default QoS, which is kept unless withQos or a "qos" configuration entry replaces it.
     */
    private MqttMessageQoS qos = MqttMessageQoS.AT_LEAST_ONCE;
    /**
     * Stays null until SSL is configured, and build() turns null into Optional.empty().
     */
    private SslConfigBuilder ssl;
    private CredentialsBuilder auth = CredentialsBuilder.builder();
    private MqttConnectConfigBuilder connect = MqttConnectConfigBuilder.builder();
    private MqttReconnectConfigBuilder reconnect = MqttReconnectConfigBuilder.builder();
    /**
     * Stays null until OAuth is configured, and build() turns null into Optional.empty().
     */
    private OAuthConfiguratorBuilder oauth;

    /**
     * Create {@link MqttSourceConfigBuilder} instance
     */
    public MqttSourceConfigBuilder() {
        // Runs in the constructor, so values under "source.mqtt" are applied first and any later
        // with* calls override them.
        autoConfigureBuilder();
    }

    @Override
    public MqttSourceConfigBuilder configure(String path) {
        // An unknown path fails here instead of quietly leaving the builder at its defaults.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Without a configuration, or with nothing under "source.mqtt", the builder keeps its
        // field defaults.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public MqttSourceConfig build() {
        // The order of checks matters: null first, then port and host, which both dereference
        // address.
        if (this.address == null) {
            throw new IllegalStateException("The configuration " + MqttSourceConfig.class.getName() + " requires field 'address' to be set." + "\nPlease set the correct value using\n\t" + MqttSourceConfigBuilder.class.getName() + ".builder()\n\t\t.withAddress(VALUE);");
        }
        if (!this.address.hasPort()) {
            throw new IllegalStateException("The configuration " + MqttSourceConfig.class.getName() + " requires field 'address' to be valid." + "\nRequired field 'address' is missing port value." + "\nPlease validate set value at\n\t" + MqttSourceConfigBuilder.class.getName() + ".builder()");
        }
        // Catches the ":1883" default when no host was ever given; isBlank also rejects a host
        // made only of spaces.
        if (this.address.host().isBlank()) {
            throw new IllegalStateException("The configuration " + MqttSourceConfig.class.getName() + " requires field 'address' to be valid." + "\nRequired field 'address' is missing host value." + "\nPlease validate set value at\n\t" + MqttSourceConfigBuilder.class.getName() + ".builder()");
        }
        // topicFilter and groupName have no default and must be set; only null is rejected, so
        // empty strings pass.
        if (this.topicFilter == null) {
            throw new IllegalStateException("The configuration " + MqttSourceConfig.class.getName() + " requires field 'topicFilter' to be set." + "\nPlease set the correct value using\n\t" + MqttSourceConfigBuilder.class.getName() + ".builder()\n\t\t.withTopicFilter(VALUE);");
        }
        if (this.groupName == null) {
            throw new IllegalStateException("The configuration " + MqttSourceConfig.class.getName() + " requires field 'groupName' to be set." + "\nPlease set the correct value using\n\t" + MqttSourceConfigBuilder.class.getName() + ".builder()\n\t\t.withGroupName(VALUE);");
        }

        // The identifier may be null here; the record's constructor replaces it with a generated
        // one.
        return new MqttSourceConfig(
                this.identifier,
                this.address,
                this.topicFilter,
                this.groupName,
                this.websocket.build(),
                this.qos,
                this.ssl == null ? Optional.empty() : Optional.of(this.ssl.build()),
                this.auth.build(),
                this.connect.build(),
                this.reconnect.build(),
                this.oauth == null ? Optional.empty() : Optional.of(this.oauth.build())
        );
    }

    /**
     * Sets identifier of the client used to connect to brokers.
     * If no value was provided it will use a random UUID with `voltsp-source-` prefix.
     *
     * @param identifier identifier of the client used to connect to brokers. If no value was provided it will use a random UUID with `voltsp-source-` prefix.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Sets the address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     *
     * @param host address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     * @param port address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withAddress(String host, int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public MqttSourceConfigBuilder withAddressString(String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    /**
     * Keeps the current port when there is one; otherwise the string is parsed as is and may carry
     * its own port.
     */
    public MqttSourceConfigBuilder withAddressHost(String host) {
        if (this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        } else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    /**
     * Keeps the current host, which may still be blank and will then fail in build().
     */
    public MqttSourceConfigBuilder withAddressPort(int port) {
        if (this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        } else {
            // Only reached after withAddress((HostAndPort) null); the empty host still fails in
            // build() until a host is set.
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    /**
     * Sets the address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     *
     * @param address address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    /**
     * Specifies the MQTT topic filter to subscribe to, supporting wildcards for flexible subscriptions.
     *
     * @param topicFilter specifies the MQTT topic filter to subscribe to, supporting wildcards for flexible subscriptions.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withTopicFilter(String topicFilter) {
        this.topicFilter = topicFilter;
        return this;
    }

    /**
     * Shared subscription group name.
     *
     * @param groupName shared subscription group name.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    /**
     * Configuration for a WebSocket transport to use by MQTT clients.
     *
     * @param configurer builder configuring supplied object {@link MqttWebSocketConfigBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withWebsocketBuilder(Consumer<MqttWebSocketConfigBuilder> configurer) {
        configurer.accept(this.websocket);
        return this;
    }

    /**
     * Quality of Service (QoS) according to the MQTT specification.
     *
     * @param qos quality of Service (QoS) according to the MQTT specification.
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withQos(MqttMessageQoS qos) {
        // Accepts null without any check; the value is passed to the record unchanged.
        this.qos = qos;
        return this;
    }

    /**
     * Secure transport configuration.
     *
     * @param configurer builder configuring supplied object {@link SslConfigBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withSslBuilder(Consumer<SslConfigBuilder> configurer) {
        // Created lazily, so SSL only appears in the built config once this method or an "ssl"
        // configuration section has been used.
        if (this.ssl == null) {
            this.ssl = SslConfigBuilder.builder();
        }
        configurer.accept(this.ssl);
        return this;
    }

    /**
     * If not specified no authentication is used.
     *
     * @param configurer builder configuring supplied object {@link CredentialsBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withAuthBuilder(Consumer<CredentialsBuilder> configurer) {
        configurer.accept(this.auth);
        return this;
    }

    /**
     * Additional connect options.
     *
     * @param configurer builder configuring supplied object {@link MqttConnectConfigBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withConnectBuilder(Consumer<MqttConnectConfigBuilder> configurer) {
        configurer.accept(this.connect);
        return this;
    }

    /**
     * Automatic reconnect strategy using an exponential backoff with configurable initial and maximum delays.
     *
     * @param configurer builder configuring supplied object {@link MqttReconnectConfigBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withReconnectBuilder(Consumer<MqttReconnectConfigBuilder> configurer) {
        configurer.accept(this.reconnect);
        return this;
    }

    /**
     * Configures the OAuth details.
     *
     * @param configurer builder configuring supplied object {@link OAuthConfiguratorBuilder}
     * @return instance of {@code MqttSourceConfigBuilder} (self)
     */
    public MqttSourceConfigBuilder withOauthBuilder(Consumer<OAuthConfiguratorBuilder> configurer) {
        // Created lazily, so OAuth only appears in the built config once this method or an "oauth"
        // configuration section has been used.
        if (this.oauth == null) {
            this.oauth = OAuthConfiguratorBuilder.builder();
        }
        configurer.accept(this.oauth);
        return this;
    }

    /**
     * Matches enum names ignoring case, e.g. "at_most_once" or "AT_MOST_ONCE"; anything else
     * throws and names the config path.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    @Override
    public void configureBuilder(Configuration configuration, String path) {
        // Each key is read only when present, so missing keys leave earlier values unchanged.
        var identifierPart = configuration.findByPath(path, "identifier");
        if (identifierPart.hasValue()) {
            this.identifier = identifierPart.asString();
        }

        var addressPart = configuration.findByPath(path, "address");
        if (addressPart.hasValue()) {
            // Replaces the whole address; a host-only value gets the default port 1883.
            var configured = HostAndPort.fromString(addressPart.asString());
            this.address = configured.hasPort() ? configured : HostAndPort.fromParts(configured.host(), 1883);
        }

        var topicFilterPart = configuration.findByPath(path, "topicFilter");
        if (topicFilterPart.hasValue()) {
            this.topicFilter = topicFilterPart.asString();
        }

        var groupNamePart = configuration.findByPath(path, "groupName");
        if (groupNamePart.hasValue()) {
            this.groupName = groupNamePart.asString();
        }

        var websocketPart = configuration.findByPath(path, "websocket");
        if (websocketPart.hasValue()) {
            this.websocket = this.websocket.configureBuilder(configuration, path + ".websocket");
        }

        var qosPart = configuration.findByPath(path, "qos");
        if (qosPart.hasValue()) {
            // The path passed in is used only in the error message, e.g. "source.mqtt.qos".
            this.qos = fromString(MqttMessageQoS.values(), path + ".qos", qosPart.asString());
        }

        var sslPart = configuration.findByPath(path, "ssl");
        if (sslPart.hasValue()) {
            // Makes the SSL builder as it is needed, so an "ssl" section alone turns SSL on.
            if (this.ssl == null) {
                this.ssl = SslConfigBuilder.builder();
            }
            this.ssl = this.ssl.configureBuilder(configuration, path + ".ssl");
        }

        var authPart = configuration.findByPath(path, "auth");
        if (authPart.hasValue()) {
            this.auth = this.auth.configureBuilder(configuration, path + ".auth");
        }

        var connectPart = configuration.findByPath(path, "connect");
        if (connectPart.hasValue()) {
            this.connect = this.connect.configureBuilder(configuration, path + ".connect");
        }

        var reconnectPart = configuration.findByPath(path, "reconnect");
        if (reconnectPart.hasValue()) {
            this.reconnect = this.reconnect.configureBuilder(configuration, path + ".reconnect");
        }

        var oauthPart = configuration.findByPath(path, "oauth");
        if (oauthPart.hasValue()) {
            // The same lazy creation as for ssl: an "oauth" section alone turns OAuth on.
            if (this.oauth == null) {
                this.oauth = OAuthConfiguratorBuilder.builder();
            }
            this.oauth = this.oauth.configureBuilder(configuration, path + ".oauth");
        }

    }

    /**
     * Create builder to build {@link MqttSourceConfig}.
     *
     * @return created builder
     */
    public static MqttSourceConfigBuilder builder() {
        return new MqttSourceConfigBuilder();
    }
}
