/*
 * Collects HTTP sink settings through chained setters or from a Configuration tree and turns them
 * into an HttpSinkConfig. The constructor first loads any values found under sink.http. Later
 * setter calls or configure(path) overwrite only the fields they touch, so the last write wins.
 * Retry and SSL settings are kept as nested builders and are built only inside build(), which also
 * rejects a missing address, an address without a port, or a blank host.
 */
package org.galdevo.stream.plugin.http.api;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfigurationBuilder;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.http.api.model.HttpRequest;
import org.galdevo.stream.security.api.SslConfigBuilder;
import org.galdevo.stream.utils.DurationParser;

public final class HttpSinkConfigBuilder implements VoltStreamSinkConfigurator<HttpRequest> {

    public static final String CONFIG_PATH = "sink.http";

    /**
     * Stays null until set by a setter or by configuration; build() refuses it while null.
     */
    private HostAndPort address;
    private Map<String, String> headers = new HashMap<>();
    /**
     * These two defaults match the documented PT20S connect timeout and PT1S request timeout of
     * HttpSinkConfig.
     */
    private Duration connectTimeout = DurationParser.parse("PT20S");
    /**
     * Always present as a builder, so build() always produces a retry configuration even when
     * nothing was set.
     */
    private RetryConfigurationBuilder retryConfiguration = RetryConfigurationBuilder.builder();
    private Duration requestTimeout = DurationParser.parse("PT1S");
    /**
     * Null means no SSL, and build() then passes Optional.empty(). The first SSL setter call or
     * ssl configuration section creates this builder.
     */
    private SslConfigBuilder ssl;
    private ExceptionHandler exceptionHandler;
    private Map<String, String> socketOptions = new HashMap<>();

    /**
     * Because sink.http is applied here, a builder from builder() already carries configured
     * values before any setter runs, and setters then override them.
     */
    public HttpSinkConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Unlike the automatic load, this requires the path to exist and throws
     * IllegalArgumentException otherwise. It expects getConfiguration() to return a configuration,
     * and it layers the values over the current state.
     */
    public HttpSinkConfigBuilder configure(String path) {
        if(!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    /**
     * Does nothing when there is no configuration or no sink.http section, so the builder also
     * works without any configuration.
     */
    private void autoConfigureBuilder() {
        if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public HttpSinkConfig build() {
        // Checks run in order: presence, then port, then host. For example, withAddressPort(9090)
        // alone gives host "" and port 9090, which passes the port check and then fails the
        // blank-host check.
        if(this.address == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSinkConfig requires field 'address' to be set.\n" +
                "Please set the correct value using\n" +
                "\torg.galdevo.stream.plugin.http.api.HttpSinkConfigBuilder.builder()\n" +
                "\t\t.withAddress(VALUE);");
        }
        if(!this.address.hasPort()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSinkConfig requires field 'address' to be valid.\n" +
                "Required field 'address' is missing port value.\n" +
                "Please validate set value at\n" +
                "\torg.galdevo.stream.plugin.http.api.HttpSinkConfigBuilder.builder()");
        }
        if(this.address.host().isBlank()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSinkConfig requires field 'address' to be valid.\n" +
                "Required field 'address' is missing host value.\n" +
                "Please validate set value at\n" +
                "\torg.galdevo.stream.plugin.http.api.HttpSinkConfigBuilder.builder()");
        }
        // Nested retry and SSL builders are built only at this point. The maps are passed on as
        // the fields hold them.
        return new HttpSinkConfig(this.address, this.headers, this.connectTimeout, this.retryConfiguration.build(), this.requestTimeout, this.ssl == null ? Optional.empty() : Optional.of(this.ssl.build()), this.exceptionHandler, this.socketOptions);
    }

    public HttpSinkConfigBuilder withAddress(String host, int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public HttpSinkConfigBuilder withAddressString(String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    /**
     * Keeps an earlier port: with port 9090 already set, withAddressHost("h1") gives h1:9090. When
     * there is no port yet, the argument is parsed as a full host-and-port string, so "h1:8080"
     * also sets the port.
     */
    public HttpSinkConfigBuilder withAddressHost(String host) {
        if(this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        } else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    /**
     * Keeps an earlier host. With no address yet, the host starts as an empty string, which
     * build() rejects unless withAddressHost supplies a host later. For example,
     * withAddressPort(9090) followed by withAddressHost("h1") yields h1:9090.
     */
    public HttpSinkConfigBuilder withAddressPort(int port) {
        if(this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        } else {
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    public HttpSinkConfigBuilder withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    /**
     * Copies the argument, so later changes to the caller's map do not reach the builder.
     * withHeaders, by contrast, stores the caller's map itself.
     */
    public HttpSinkConfigBuilder withHeadersEntries(final Map<String, String> entries) {
        this.headers = new HashMap<>(entries);
        return this;
    }

    /**
     * Recreates the map in case withHeaders(null) left it null.
     */
    public HttpSinkConfigBuilder addHeadersEntry(final String key, final String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(key, value);
        return this;
    }

    public HttpSinkConfigBuilder withHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Converts through TimeUnit.toChronoUnit, so withConnectTimeout(5, TimeUnit.SECONDS) yields
     * PT5S.
     */
    public HttpSinkConfigBuilder withConnectTimeout(long amount, TimeUnit unit) {
        this.connectTimeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public HttpSinkConfigBuilder withConnectTimeoutString(String durationString) {
        this.connectTimeout = DurationParser.parse(durationString);
        return this;
    }

    public HttpSinkConfigBuilder withConnectTimeout(Duration connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * The callback edits the existing retry builder in place rather than replacing it, so repeated
     * calls accumulate settings.
     */
    public HttpSinkConfigBuilder withRetryConfigurationBuilder(final Consumer<RetryConfigurationBuilder> configurer) {
        configurer.accept(this.retryConfiguration);
        return this;
    }

    public HttpSinkConfigBuilder withRequestTimeout(long amount, TimeUnit unit) {
        this.requestTimeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public HttpSinkConfigBuilder withRequestTimeoutString(String durationString) {
        this.requestTimeout = DurationParser.parse(durationString);
        return this;
    }

    public HttpSinkConfigBuilder withRequestTimeout(Duration requestTimeout) {
        this.requestTimeout = requestTimeout;
        return this;
    }

    /**
     * Creating the builder on first use is what switches SSL on in build(). Later calls edit the
     * same builder.
     */
    public HttpSinkConfigBuilder withSslBuilder(final Consumer<SslConfigBuilder> configurer) {
        if (this.ssl == null) {
            this.ssl = SslConfigBuilder.builder();
        }
        configurer.accept(this.ssl);
        return this;
    }

    public HttpSinkConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Copies the argument, as withHeadersEntries does; withSocketOptions stores the caller's map
     * itself.
     */
    public HttpSinkConfigBuilder withSocketOptionsEntries(final Map<String, String> entries) {
        this.socketOptions = new HashMap<>(entries);
        return this;
    }

    public HttpSinkConfigBuilder addSocketOptionsEntry(final String key, final String value) {
        if (this.socketOptions == null) {
            this.socketOptions = new HashMap<>();
        }
        this.socketOptions.put(key, value);
        return this;
    }

    public HttpSinkConfigBuilder withSocketOptions(Map<String, String> socketOptions) {
        this.socketOptions = socketOptions;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for(T e : enums) {
            if(e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Applies each key under path only when it has a value and leaves every other field unchanged,
     * so configuration layers over defaults or earlier setters. Map-valued keys replace the whole
     * map rather than merging into it. The exception handler has no configuration key and can only
     * be set through its setter.
     */
    @Override
    public void configureBuilder(Configuration configuration, String path) {
        Configuration.ConfigurationPart addressPart = configuration.findByPath(path, "address");
        if(addressPart.hasValue()) {
            // Expects one combined host-and-port string, for example "localhost:9090".
            this.address = HostAndPort.fromString(addressPart.asString());
        }
        Configuration.ConfigurationPart headersPart = configuration.findByPath(path, "headers");
        if(headersPart.hasValue()) {
            this.headers = new HashMap<>(headersPart.asMap(String.class, String.class));
        }
        Configuration.ConfigurationPart connectTimeoutPart = configuration.findByPath(path, "connectTimeout");
        if(connectTimeoutPart.hasValue()) {
            // Parsed with the same DurationParser as the field defaults, so a value like "PT20S"
            // is accepted.
            this.connectTimeout = DurationParser.parse(connectTimeoutPart.getValue());
        }
        Configuration.ConfigurationPart retryConfigurationPart = configuration.findByPath(path, "retryConfiguration");
        if(retryConfigurationPart.hasValue()) {
            // The nested builder reads its own subsection, such as sink.http.retryConfiguration,
            // and its return value replaces the field.
            this.retryConfiguration = this.retryConfiguration.configureBuilder(configuration, path + ".retryConfiguration");
        }
        Configuration.ConfigurationPart requestTimeoutPart = configuration.findByPath(path, "requestTimeout");
        if(requestTimeoutPart.hasValue()) {
            this.requestTimeout = DurationParser.parse(requestTimeoutPart.getValue());
        }
        Configuration.ConfigurationPart sslPart = configuration.findByPath(path, "ssl");
        if(sslPart.hasValue()) {
            // Created here so that an ssl section on its own is enough to switch SSL on in
            // build().
            if(this.ssl == null) {
                this.ssl = SslConfigBuilder.builder();
            }
            this.ssl = this.ssl.configureBuilder(configuration, path + ".ssl");
        }
        Configuration.ConfigurationPart socketOptionsPart = configuration.findByPath(path, "socketOptions");
        if(socketOptionsPart.hasValue()) {
            this.socketOptions = new HashMap<>(socketOptionsPart.asMap(String.class, String.class));
        }
    }

    /**
     * Each call returns a fresh builder that has already applied sink.http when that section is
     * present.
     */
    public static HttpSinkConfigBuilder builder() {
        return new HttpSinkConfigBuilder();
    }
}
