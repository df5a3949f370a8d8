package org.galdevo.stream.plugin.beats.api;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Reads values under "source.beats" on construction, so setters called afterwards override
 * configuration and configure(path) overrides both.
 */
public final class BeatsSourceConfigBuilder<T> implements VoltStreamSourceConfigurator<T> {

    /** Configuration default prefix */
    public final static String CONFIG_PATH = "source.beats";

    private HostAndPort address;

    /**
     * Default used when neither configuration nor a setter supplies a timeout.
     */
    private Duration clientInactivityTimeout = DurationParser.parse("30s");

    private Function<BeatsMessage, T> decoder;

    private ExceptionHandler exceptionHandler;

    public BeatsSourceConfigBuilder() {
        // Runs before any withX call, which is what lets explicit setters win over configuration.
        autoConfigureBuilder();
    }

    public BeatsSourceConfigBuilder<T> configure(String path) {
        // Fails fast on an unknown path instead of silently keeping defaults.
        if (getConfiguration() == null || !getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Configuration may be absent, and an absent "source.beats" section just leaves the
        // defaults in place.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public BeatsSourceConfig<T> build() {
        // Checks run in order: a null address is reported before port or host problems, and the
        // decoder is checked last.
        if (address == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.beats.api.BeatsSourceConfig<T> requires field 'address' to be set.\n" +
                    "Please set the correct value using\n\t" +
                    "org.galdevo.stream.plugin.beats.api.BeatsSourceConfigBuilder<T>.builder()\n\t\t" +
                    ".withAddress(VALUE);");
        }
        // withAddressHost given a bare host leaves the address without a port, which is caught
        // here.
        if (!address.hasPort()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.beats.api.BeatsSourceConfig<T> requires field 'address' to be valid.\n" +
                    "Required field 'address' is missing port value.\n" +
                    "Please validate set value at\n\t" +
                    "org.galdevo.stream.plugin.beats.api.BeatsSourceConfigBuilder<T>.builder()");
        }
        // withAddressPort with no prior address stores an empty host, for example port 5044 gives
        // host "", which is rejected here.
        if (address.host().isBlank()) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.beats.api.BeatsSourceConfig<T> requires field 'address' to be valid.\n" +
                    "Required field 'address' is missing host value.\n" +
                    "Please validate set value at\n\t" +
                    "org.galdevo.stream.plugin.beats.api.BeatsSourceConfigBuilder<T>.builder()");
        }
        if (decoder == null) {
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.beats.api.BeatsSourceConfig<T> requires field 'decoder' to be set.\n" +
                    "Please set the correct value using\n\t" +
                    "org.galdevo.stream.plugin.beats.api.BeatsSourceConfigBuilder<T>.builder()\n\t\t" +
                    ".withDecoder(VALUE);");
        }
        // The exception handler has no default and may be null in the built config.
        return new BeatsSourceConfig<>(address, clientInactivityTimeout, decoder, exceptionHandler);
    }

    /**
     * Sets the listening address in `host:port` format.
     * @param host the host
     * @param port the port
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withAddress(String host, int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    /**
     * Sets the listening address in `host:port` format.
     * @param hostAndPortString the host/port string
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withAddressString(String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    /**
     * Host value of the listening address
     * @param host the host
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withAddressHost(String host) {
        // Keeps an already set port, so withAddressPort(5044) then withAddressHost("h") yields
        // h:5044.
        if (this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        } else {
            // With no port to keep, the argument is parsed as a full string and may itself carry a
            // port.
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    /**
     * Port value of the listening address
     * @param port the port
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withAddressPort(int port) {
        // Keeps the current host and replaces only the port.
        if (this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        } else {
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    /**
     * Sets the listening address in `host:port` format.
     * @param address the host/port
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    public BeatsSourceConfigBuilder<T> withClientInactivityTimeout(long amount, TimeUnit unit) {
        // Goes through TimeUnit.toChronoUnit so that any TimeUnit maps to a Duration.
        this.clientInactivityTimeout = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public BeatsSourceConfigBuilder<T> withClientInactivityTimeoutString(String durationString) {
        this.clientInactivityTimeout = DurationParser.parse(durationString);
        return this;
    }

    /**
     * Time after which inactive connections will be closed.
     * @param clientInactivityTimeout the idle timeout
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withClientInactivityTimeout(Duration clientInactivityTimeout) {
        this.clientInactivityTimeout = clientInactivityTimeout;
        return this;
    }

    /**
     * Decoder to be applied to Beats data payloads received.
     * Examples are decoders that convert incoming data to string or to byte arrays.
     *
     * @param decoder the decoder
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withDecoder(Function<BeatsMessage, T> decoder) {
        this.decoder = decoder;
        return this;
    }

    /**
     * Custom exception handler enabling interception of all errors related to this source.
     *
     * @param exceptionHandler the exception handler
     * @return source configuration builder instance
     */
    public BeatsSourceConfigBuilder<T> withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Matching ignores case, and anything unmatched throws an exception that names the path and
     * the value.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Only keys present in the configuration are applied, and fields without a value keep their
     * current state.
     */
    public void configureBuilder(Configuration configuration, String path) {
        Configuration.ConfigurationPart part;

        part = configuration.findByPath(path, "address");
        if (part.hasValue()) {
            this.address = HostAndPort.fromString(part.asString());
        }

        part = configuration.findByPath(path, "clientInactivityTimeout");
        if (part.hasValue()) {
            this.clientInactivityTimeout = DurationParser.parse(part.getValue());
        }

        part = configuration.findByPath(path, "decoder");
        if (part.hasValue()) {
            // Loaded as an untyped function, so the element type is never checked against T here.
            this.decoder = part.asFunction(Object.class);
        }

    }

    /**
     * Creates {@link BeatsSourceConfigBuilder} with default values.
     *
     * @param <T> the type of the data produced from this source
     * @return fluent beats builder
     */
    public static <T> BeatsSourceConfigBuilder<T> builder() {
        return new BeatsSourceConfigBuilder<>();
    }
}
