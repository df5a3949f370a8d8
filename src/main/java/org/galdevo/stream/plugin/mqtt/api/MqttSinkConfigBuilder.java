package org.galdevo.stream.plugin.mqtt.api;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfigurationBuilder;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.oauth.OAuthConfiguratorBuilder;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.mqtt.MqttPublishMessage;
import org.galdevo.stream.security.api.CredentialsBuilder;
import org.galdevo.stream.security.api.SslConfigBuilder;

/**
 * The {@code org.galdevo.stream.plugin.mqtt.api.MqttSinkConfig} builder to create
 * configuration instance of {@link MqttSinkConfig}
 *
 * @see MqttSinkConfig
 */
public final class MqttSinkConfigBuilder
        implements
            VoltStreamSinkConfigurator<MqttPublishMessage> {

    /**
     * Configuration path used by the builder to configure itself
     */
    public static final String CONFIG_PATH = "sink.mqtt";

    private String identifier;
    /**
     * Starts with an empty host and port 1883, so callers only need to supply the host; build()
     * still rejects this value until a non-blank host is set.
     */
    private HostAndPort address = HostAndPort.fromString(":1883");
    private MqttWebSocketConfigBuilder websocket = MqttWebSocketConfigBuilder.builder();
    /**
     * Stays null until SSL is configured, and build() turns null into Optional.empty(), so no SSL
     * settings are sent unless asked for.
     */
    private SslConfigBuilder ssl;
    private CredentialsBuilder auth = CredentialsBuilder.builder();
    private MqttConnectConfigBuilder connect = MqttConnectConfigBuilder.builder();
    private MqttReconnectConfigBuilder reconnect = MqttReconnectConfigBuilder.builder();
    /**
     * Stays null until OAuth is configured, and build() turns null into Optional.empty(), so a
     * plain builder has no OAuth.
     */
    private OAuthConfiguratorBuilder oauth;
    private RetryConfigurationBuilder retry = RetryConfigurationBuilder.builder();
    private ExceptionHandler exceptionHandler;

    /**
     * Create {@link MqttSinkConfigBuilder} instance
     */
    public MqttSinkConfigBuilder() {
        // Runs in the constructor, so values under "sink.mqtt" are applied first and any later
        // with* calls override them.
        autoConfigureBuilder();
    }

    @Override
    public MqttSinkConfigBuilder configure(String path) {
        // An unknown path fails here instead of quietly leaving the builder at its defaults.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Without a configuration, or with nothing under "sink.mqtt", the builder keeps its field
        // defaults and no exception is thrown.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public MqttSinkConfig build() {
        // The order of checks matters: null first, then port, then host, because host() and
        // hasPort() cannot be called on a null address.
        if (this.address == null) {
            throw new IllegalStateException("The configuration " + MqttSinkConfig.class.getName() + " requires field 'address' to be set." + "\nPlease set the correct value using\n\t" + MqttSinkConfigBuilder.class.getName() + ".builder()\n\t\t.withAddress(VALUE);");
        }
        if (!this.address.hasPort()) {
            throw new IllegalStateException("The configuration " + MqttSinkConfig.class.getName() + " requires field 'address' to be valid." + "\nRequired field 'address' is missing port value." + "\nPlease validate set value at\n\t" + MqttSinkConfigBuilder.class.getName() + ".builder()");
        }
        // Catches the ":1883" default when no host was ever given; isBlank also rejects a host
        // made only of spaces.
        if (this.address.host().isBlank()) {
            throw new IllegalStateException("The configuration " + MqttSinkConfig.class.getName() + " requires field 'address' to be valid." + "\nRequired field 'address' is missing host value." + "\nPlease validate set value at\n\t" + MqttSinkConfigBuilder.class.getName() + ".builder()");
        }

        // Nested builders are built only here, so changes made through their consumers up to this
        // point are all included.
        return new MqttSinkConfig(
                this.identifier,
                this.address,
                this.websocket.build(),
                this.ssl == null ? Optional.empty() : Optional.of(this.ssl.build()),
                this.auth.build(),
                this.connect.build(),
                this.reconnect.build(),
                this.oauth == null ? Optional.empty() : Optional.of(this.oauth.build()),
                this.retry.build(),
                this.exceptionHandler
        );
    }

    /**
     * Sets identifier of the client used to connect to brokers.
     *
     * @param identifier identifier of the client used to connect to brokers.
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Sets the address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     *
     * @param host address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     * @param port address of the MQTT broker to connect to in `host:port` format. When omitted the port is set to `1883`.
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withAddress(String host, int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public MqttSinkConfigBuilder withAddressString(String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    /**
     * Keeps the current port when there is one; otherwise the string is parsed as is and may carry
     * its own port, e.g. "broker:8883".
     */
    public MqttSinkConfigBuilder withAddressHost(String host) {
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
    public MqttSinkConfigBuilder withAddressPort(int port) {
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
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    /**
     * Configuration for a WebSocket transport to use by MQTT clients.
     *
     * @param configurer builder configuring supplied object {@link MqttWebSocketConfigBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withWebsocketBuilder(Consumer<MqttWebSocketConfigBuilder> configurer) {
        // The consumer edits the builder held by this object, so several calls add up instead of
        // replacing each other.
        configurer.accept(this.websocket);
        return this;
    }

    /**
     * Secure transport configuration.
     *
     * @param configurer builder configuring supplied object {@link SslConfigBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withSslBuilder(Consumer<SslConfigBuilder> configurer) {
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
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withAuthBuilder(Consumer<CredentialsBuilder> configurer) {
        configurer.accept(this.auth);
        return this;
    }

    /**
     * Additional connect options.
     *
     * @param configurer builder configuring supplied object {@link MqttConnectConfigBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withConnectBuilder(Consumer<MqttConnectConfigBuilder> configurer) {
        configurer.accept(this.connect);
        return this;
    }

    /**
     * Automatic reconnect strategy using an exponential backoff with configurable initial and maximum delays.
     *
     * @param configurer builder configuring supplied object {@link MqttReconnectConfigBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withReconnectBuilder(Consumer<MqttReconnectConfigBuilder> configurer) {
        configurer.accept(this.reconnect);
        return this;
    }

    /**
     * Configures the OAuth details.
     *
     * @param configurer builder configuring supplied object {@link OAuthConfiguratorBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withOauthBuilder(Consumer<OAuthConfiguratorBuilder> configurer) {
        // Created lazily, so OAuth only appears in the built config once this method or an "oauth"
        // configuration section has been used.
        if (this.oauth == null) {
            this.oauth = OAuthConfiguratorBuilder.builder();
        }
        configurer.accept(this.oauth);
        return this;
    }

    /**
     * Configuration for retry and backoff logic.
     *
     * @param configurer builder configuring supplied object {@link RetryConfigurationBuilder}
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withRetryBuilder(Consumer<RetryConfigurationBuilder> configurer) {
        configurer.accept(this.retry);
        return this;
    }

    /**
     * Optional exception handler for managing exceptions during processing.
     *
     * @param exceptionHandler exception handler for managing exceptions during processing.
     * @return instance of {@code MqttSinkConfigBuilder} (self)
     */
    public MqttSinkConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Matches enum names ignoring case, e.g. "at_least_once" selects AT_LEAST_ONCE; any other
     * value throws and names the config path.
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
        // Each key is read only when present, so missing keys leave earlier values, such as the
        // defaults or values from a previous call, unchanged.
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

        var websocketPart = configuration.findByPath(path, "websocket");
        if (websocketPart.hasValue()) {
            this.websocket = this.websocket.configureBuilder(configuration, path + ".websocket");
        }

        var sslPart = configuration.findByPath(path, "ssl");
        if (sslPart.hasValue()) {
            // Makes the SSL builder as it is needed, so a configured "ssl" section turns SSL on
            // even if no code set it.
            if (this.ssl == null) {
                this.ssl = SslConfigBuilder.builder();
            }
            // The nested builder's return value is stored again, in case configureBuilder returns
            // a different instance.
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

        var retryPart = configuration.findByPath(path, "retry");
        if (retryPart.hasValue()) {
            this.retry = this.retry.configureBuilder(configuration, path + ".retry");
        }

    }

    /**
     * Create builder to build {@link MqttSinkConfig}.
     *
     * @return created builder
     */
    public static MqttSinkConfigBuilder builder() {
        return new MqttSinkConfigBuilder();
    }
}
