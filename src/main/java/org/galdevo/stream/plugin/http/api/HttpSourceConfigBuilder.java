package org.galdevo.stream.plugin.http.api;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoder;
import org.galdevo.stream.api.decoder.Decoders;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.security.api.SslConfigBuilder;
import org.galdevo.stream.utils.DurationParser;

/**
 * A fluent builder interface & configuration capability for configuring HTTP
 * based stream sources that implements the provided {@link VoltStreamSourceConfigurator}.
 * <br/>
 * Reads its settings from the `source.http` configuration path.
 */
@SuppressWarnings("unused")
public final class HttpSourceConfigBuilder implements VoltStreamSourceConfigurator<ContentWithHeaders<?>> {
    /**
     * The root configuration path for ` source.http ` configuration.
     */
    public static final String CONFIG_PATH = "source.http";

    /**
     * Required by build(): must be non-null and carry both a port and a non-blank host. The
     * default from the constructor has no port, so a port must always be supplied.
     */
    private HostAndPort address;

    /**
     * Required by build(); there is no default, so it must come from withDecoder or the "decoder"
     * configuration entry.
     */
    private Decoder<?> decoder;

    private String path;

    private Set<String> headers;

    /**
     * Upper bound in bytes on accepted request content; the default of 1048576 is 1024 * 1024, one
     * MiB.
     */
    private Integer maxContentSize;

    private Set<String> expectedContentTypes;

    private Duration readIdleTimeout;

    private ExceptionHandler exceptionHandler;

    /**
     * Stays null until TLS is requested; build() then passes Optional.empty() instead of an SSL
     * configuration.
     */
    private SslConfigBuilder ssl;

    private Map<String, String> socketOptions;

    /**
     * Constructs an instance of this builder & auto configures its self from {@link Configuration}.
     */
    public HttpSourceConfigBuilder() {
        // Defaults must be set before autoConfigureBuilder() so that configured entries override
        // them, and absent entries keep them. This address has no port, so build() fails until one
        // is set.
        address = HostAndPort.fromString("0.0.0.0");
        path = "/";
        headers = new HashSet<>();
        maxContentSize = 1048576;
        expectedContentTypes = new HashSet<>();
        readIdleTimeout = DurationParser.parse("PT1M");
        socketOptions = new HashMap<>();
        // Runs last, so values from the "source.http" configuration win over the defaults above
        // but are still replaced by any later with* call.
        autoConfigureBuilder();
    }

    @Override
    public HttpSourceConfigBuilder configure(final String path) {
        // Unlike auto configuration, an explicit path must exist; a missing path is reported
        // rather than silently ignored.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // A missing configuration or an absent "source.http" section leaves the defaults untouched
        // instead of failing construction.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public HttpSourceConfig build() {
        // Checks run in this order so the null check comes before hasPort() and host() dereference
        // the address.
        if (address == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSourceConfig requires field 'address' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.plugin.http.api.HttpSourceConfigBuilder.builder()\n\t\t.withAddress(VALUE);");
        }
        if (!address.hasPort()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSourceConfig requires field 'address' to be valid.\nRequired field 'address' is missing port value.\nPlease validate set value at\n\torg.galdevo.stream.plugin.http.api.HttpSourceConfigBuilder.builder()");
        }
        if (address.host().isBlank()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSourceConfig requires field 'address' to be valid.\nRequired field 'address' is missing host value.\nPlease validate set value at\n\torg.galdevo.stream.plugin.http.api.HttpSourceConfigBuilder.builder()");
        }
        if (decoder == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.http.api.HttpSourceConfig requires field 'decoder' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.plugin.http.api.HttpSourceConfigBuilder.builder()\n\t\t.withDecoder(VALUE);");
        }
        // The SSL builder is built only here, so later changes made through withSslBuilder still
        // take effect. Collections are handed over as held, without copying.
        return new HttpSourceConfig(address, decoder, path, headers, maxContentSize, expectedContentTypes, readIdleTimeout, exceptionHandler, ssl == null ? Optional.empty() : Optional.of(ssl.build()), socketOptions);
    }

    /**
     * `address` The address (interface & port) to which this endpoint needs
     * to bind to receive requests.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "address") `
     *
     * @param host The hostname or IP address the stream listens to.
     * @param port The port of the listener
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withAddress(final String host, final int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    /**
     * `address` The address (interface & port) to which this endpoint needs
     * to bind to receive requests.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "address") `
     *
     * @param hostAndPortString hostname or IP address and port e.g. `127.0.0.1:8080`
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withAddressString(final String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    /**
     * `address` The address (interface & port) to which this endpoint needs
     * to bind to receive requests. Keeps the port already set, if any.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "address") `
     *
     * @param host The hostname or IP address the stream listens to
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withAddressHost(final String host) {
        // Reuses the existing port so withAddressHost and withAddressPort can be called in either
        // order. Without a port, the host string is parsed on its own, so a "host:port" value also
        // sets the port.
        if(this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        } else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    /**
     * `address` The address (interface & port) to which this endpoint needs
     * to bind to receive requests. Keeps the host already set, if any.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "address") `
     *
     * @param port The port the stream binds to
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withAddressPort(final int port) {
        if(this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        } else {
            // With no address yet, the host is left blank. build() rejects a blank host unless
            // withAddressHost supplies one later.
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    /**
     * `address` The address (interface & port) to which this endpoint needs
     * to bind to receive requests.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "address") `
     *
     * @param address The interface & port the stream binds to
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withAddress(final HostAndPort address) {
        this.address = address;
        return this;
    }


    /**
     * `decoder` The decoder used to turn the body of each received HTTP request
     * into the values forwarded into the stream. Required.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "decoder") `
     *
     * @param decoder the decoder used when receiving new messages from the HTTP endpoint
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withDecoder(final Decoder<?> decoder) {
        this.decoder = decoder;
        return this;
    }


    /**
     * `path` The HTTP path resource to which this endpoint responds. Default: "/"
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "path") `
     *
     * @param path The relative path to which this HTTP source responds
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withPath(final String path) {
        this.path = path;
        return this;
    }


    /**
     * `headers` If set, these headers from the incoming HTTP request will be
     * set as metadata in the stream facts. Optional.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "headers") `
     *
     * @param headers the HTTP headers to follow or pass as metadata
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withHeaders(final String... headers) {
        // Set.of gives an immutable set and throws on duplicate or null names.
        this.headers = Set.of(headers);
        return this;
    }


    /**
     * `headers` If set, these headers from the incoming HTTP request will be
     * set as metadata in the stream facts. Optional.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "headers") `
     *
     * @param headers the HTTP headers to follow or pass as metadata
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withHeaders(final Set<String> headers) {
        this.headers = headers;
        return this;
    }


    /**
     * `maxContentSize` The maximum content size that this stream source will
     * accept from incoming HTTP request. Default: 1048576 bytes (1MiB)
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "maxContentSize") `
     *
     * @param maxContentSize The maximum allowed size of data followed on each HTTP request
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withMaxContentSize(final Integer maxContentSize) {
        this.maxContentSize = maxContentSize;
        return this;
    }


    /**
     * `expectedContentTypes` List of explicitly allowed/expected HTTP request
     * content-types (mime types).
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "expectedContentTypes") `
     *
     * @param expectedContentTypes the allowed incoming HTTP content-types
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withExpectedContentTypes(final String... expectedContentTypes) {
        // Same as withHeaders: immutable, and duplicate or null entries throw.
        this.expectedContentTypes = Set.of(expectedContentTypes);
        return this;
    }


    /**
     * `expectedContentTypes` List of explicitly allowed/expected HTTP request
     * content-types (mime types).
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "expectedContentTypes") `
     *
     * @param expectedContentTypes the allowed incoming HTTP content-types
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withExpectedContentTypes(final Set<String> expectedContentTypes) {
        this.expectedContentTypes = expectedContentTypes;
        return this;
    }


    /**
     * `readIdleTimeout` Idle timeout to wait in between inbound HTTP requests.
     * Default: PT1M (one minute)
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "readIdleTimeout") `
     *
     * @param amount   the amount of timeout to use when no incoming requests have been received
     * @param timeUnit the unit of timeUnit for the amount specified
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withReadIdleTimeout(final long amount, final TimeUnit timeUnit) {
        // For example, (30, TimeUnit.SECONDS) gives PT30S.
        this.readIdleTimeout = Duration.of(amount, timeUnit.toChronoUnit());
        return this;
    }


    /**
     * `readIdleTimeout` Idle timeout to wait in between inbound HTTP requests.
     * Default: PT1M (one minute)
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "readIdleTimeout") `
     *
     * @param durationString the text form of the amount of time to wait
     *                       for a new incoming request on this HTTP endpoint, e.g. "PT5M"
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withReadIdleTimeoutString(final String durationString) {
        this.readIdleTimeout = DurationParser.parse(durationString);
        return this;
    }


    /**
     * `readIdleTimeout` Idle timeout to wait in between inbound HTTP requests.
     * Default: PT1M (one minute)
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "readIdleTimeout") `
     *
     * @param readIdleTimeout the amount of time to wait for a new incoming request on this HTTP endpoint
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withReadIdleTimeout(final Duration readIdleTimeout) {
        this.readIdleTimeout = readIdleTimeout;
        return this;
    }


    /**
     * `exceptionHandler` Custom implementation of how to handle exception(s) in a streaming pipeline
     *
     * @param exceptionHandler the exception handler for this pipeline
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withExceptionHandler(final ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }


    /**
     * `ssl` Enables TLS support for this HTTP source. Creates the SSL configuration
     * builder on first use and hands it to the given configurer.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "ssl") `
     *
     * @param configurer the SSL configurer for securing this source using HTTPS
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withSslBuilder(final Consumer<SslConfigBuilder> configurer) {
        // Created lazily and reused, so repeated calls accumulate settings on one SSL builder
        // instead of replacing it.
        if(ssl == null){
            ssl = SslConfigBuilder.builder();
        }
        configurer.accept(ssl);
        return this;
    }


    /**
     * `socketOptions` Options for the underlying server socket.
     * Replaces the current options with a copy of the given entries.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "socketOptions") `
     *
     * @param socketOptions the configuration entries related to the socket settings
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withSocketOptionsEntries(final Map<String, String> socketOptions) {
        // Copies the input, so later changes to the caller's map do not leak into this builder.
        this.socketOptions = new HashMap<>(socketOptions);
        return this;
    }


    /**
     * `socketOptions` Options for the underlying server socket.
     * Adds a single entry to the current options.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "socketOptions") `
     *
     * @param key   socket option name
     * @param value socket option value
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder addSocketOptionsEntry(final String key, final String value) {
        // Guards against a null map left by withSocketOptions(null).
        if(this.socketOptions == null) {
            this.socketOptions = new HashMap<>();
        }
        this.socketOptions.put(key, value);
        return this;
    }

    /**
     * `socketOptions` Options for the underlying server socket.
     * <br/>
     * <br/>
     * e.g. ` config("source.http", "socketOptions") `
     *
     * @param socketOptions the configuration entries related to the socket settings
     * @return this builder for fluent method chaining
     */
    public HttpSourceConfigBuilder withSocketOptions(final Map<String, String> socketOptions) {
        // Keeps the caller's map itself, unlike withSocketOptionsEntries which copies it.
        this.socketOptions = socketOptions;
        return this;
    }


    /**
     * Case-insensitive lookup of an enum constant by name; an unknown value throws with the
     * configuration path in the message.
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
    public void configureBuilder(Configuration configuration, final String path) {
        // Only entries that are present are applied, so absent keys keep earlier values rather
        // than being reset.
        Configuration.ConfigurationPart part;

        part = configuration.findByPath(path, "address");
        if (part.hasValue()) {
            this.address = HostAndPort
                    .fromString(part.asString());
        }


        part = configuration.findByPath(path, "decoder");
        if (part.hasValue()) {
            this.decoder = Decoders.fromString(part.asString());
        }


        part = configuration.findByPath(path, "path");
        if (part.hasValue()) {
            this.path = part.asString();
        }


        part = configuration.findByPath(path, "headers");
        if (part.hasValue()) {
            // Copied into a mutable HashSet, where duplicate entries collapse rather than throw as
            // with Set.of.
            this.headers = new HashSet<>(part.asList(String.class));
        }


        part = configuration.findByPath(path, "maxContentSize");
        if (part.hasValue()) {
            this.maxContentSize = part.asInt();
        }


        part = configuration.findByPath(path, "expectedContentTypes");
        if (part.hasValue()) {
            this.expectedContentTypes = new HashSet<>(part.asList(String.class));
        }


        part = configuration.findByPath(path, "readIdleTimeout");
        if (part.hasValue()) {
            this.readIdleTimeout = DurationParser.parse(part.getValue());
        }



        part = configuration.findByPath(path, "ssl");
        if (part.hasValue()) {
            // Keeps an SSL builder already created through withSslBuilder and layers the "ssl"
            // sub-path on top of it.
            if(ssl == null) {
                ssl = SslConfigBuilder.builder();
            }
            ssl = ssl.configureBuilder(configuration, path + ".ssl");
        }

        part = configuration.findByPath(path, "socketOptions");
        if (part.hasValue()) {
            // Replaces any socket options already set rather than merging with them.
            this.socketOptions = new HashMap<>(part.asMap(String.class, String.class));
        }

    }


    /**
     * Constructs an instance of this builder to build a source configuration.
     * @return the configuration builder for this VoltStream source
     */
    public static HttpSourceConfigBuilder builder() {
        return new HttpSourceConfigBuilder();
    }
}
