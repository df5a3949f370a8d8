/*
 * Builds a NetworkSourceConfig<T> from fluent setters and from a path-based Configuration. The
 * constructor seeds the address and an empty option map, then applies any configuration at
 * source.network, and setters called later overwrite those values. build checks address, its port
 * and host, then type, then decoder, and throws IllegalStateException on the first gap. The
 * decoder fixes T: from code it arrives typed through withDecoder, while from configuration it is
 * looked up by name and cast unchecked.
 */
package org.galdevo.stream.plugin.network.api;

import java.util.HashMap;
import java.util.Map;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoder;
import org.galdevo.stream.api.decoder.Decoders;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;

public final class NetworkSourceConfigBuilder<T>
        implements VoltStreamSourceConfigurator<T> {

    public static final String CONFIG_PATH = "source.network";
    private HostAndPort address;
    private NetworkType type;
    private Decoder<T> decoder;
    private Map<String, String> socketOptions;
    private ExceptionHandler exceptionHandler;

    public NetworkSourceConfigBuilder() {
        super();
        this.address = HostAndPort.fromString("0.0.0.0");
        this.socketOptions = new HashMap<>();
        autoConfigureBuilder();
    }

    @Override
    public NetworkSourceConfigBuilder<T> configure(String path) {
        // An explicit path with no value is rejected, while a missing source.network is skipped by
        // autoConfigureBuilder.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public NetworkSourceConfig<T> build() {
        if (address==null) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSourceConfig<T> requires field 'address' to be set.\n" +
"Please set the correct value using\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder<T>.builder()\n" +
"\t\t.withAddress(VALUE);");
        }
        // Catches the seeded default address when no port was ever supplied.
        if (!address.hasPort()) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSourceConfig<T> requires field 'address' to be valid.\n" +
"Required field 'address' is missing port value.\n" +
"Please validate set value at\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder<T>.builder()");
        }
        if (address.host().isBlank()) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSourceConfig<T> requires field 'address' to be valid.\n" +
"Required field 'address' is missing host value.\n" +
"Please validate set value at\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder<T>.builder()");
        }
        if (type==null) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSourceConfig<T> requires field 'type' to be set.\n" +
"Please set the correct value using\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder<T>.builder()\n" +
"\t\t.withType(VALUE);");
        }
        if (decoder==null) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSourceConfig<T> requires field 'decoder' to be set.\n" +
"Please set the correct value using\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSourceConfigBuilder<T>.builder()\n" +
"\t\t.withDecoder(VALUE);");
        }
        return new NetworkSourceConfig<T>(address, type, decoder, socketOptions, exceptionHandler);
    }

    public NetworkSourceConfigBuilder<T> withAddress(String host, int port){
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public NetworkSourceConfigBuilder<T> withAddressString(String hostAndPortString){
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    public NetworkSourceConfigBuilder<T> withAddressHost(String host){
        if (this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        }
        else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    public NetworkSourceConfigBuilder<T> withAddressPort(int port){
        if (this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        }
        else {
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    public NetworkSourceConfigBuilder<T> withAddress(HostAndPort address){
        this.address = address;
        return this;
    }

    public NetworkSourceConfigBuilder<T> withType(NetworkType type) {
        this.type = type;
        return this;
    }

    public NetworkSourceConfigBuilder<T> withDecoder(Decoder<T> decoder) {
        this.decoder = decoder;
        return this;
    }

    /**
     * Copies the entries, replacing any options collected so far, so later addSocketOptionsEntry
     * calls leave the caller's map untouched.
     */
    public NetworkSourceConfigBuilder<T> withSocketOptionsEntries(Map<String, String> entries) {
        this.socketOptions = new HashMap<>(entries);
        return this;
    }

    public NetworkSourceConfigBuilder<T> addSocketOptionsEntry(String key, String value) {
        // The map is null only after withSocketOptions(null). After withSocketOptions with a map,
        // entries are written into that caller-owned map.
        if (this.socketOptions == null) {
            this.socketOptions = new HashMap<>();
        }
        this.socketOptions.put(key, value);
        return this;
    }

    /**
     * Keeps the reference rather than copying, unlike withSocketOptionsEntries. A null map passes
     * build and reaches the config as null.
     */
    public NetworkSourceConfigBuilder<T> withSocketOptions(Map<String, String> socketOptions) {
        this.socketOptions = socketOptions;
        return this;
    }

    public NetworkSourceConfigBuilder<T> withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Ignores case, so type: udp in YAML resolves to UDP. This method's own T is an enum type,
     * separate from the builder's T.
     */
    private  <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Each key is applied only when present, and an absent key keeps the constructor default or an
     * earlier setter value. The exception handler has no configuration key.
     */
    public void configureBuilder(Configuration configuration, String path) {
        var part = configuration.findByPath(path, "address");
        if (part.hasValue()) {
        this.address = HostAndPort.fromString(part.asString());
        }
        part = configuration.findByPath(path, "type");
        if (part.hasValue()) {
            this.type = fromString(NetworkType.values(), path +
                    "." +
                    "type", part.asString());
        }
        part = configuration.findByPath(path, "decoder");
        if (part.hasValue()) {
        // Looks the decoder up by name, such as lines in the YAML sample, then casts it unchecked.
        // A mismatch with the caller's T shows up only where decoded values are used.
        this.decoder = (Decoder<T>) Decoders.fromString(part.asString());
        }
        part = configuration.findByPath(path, "socketOptions");
        if (part.hasValue()) {
            // Requested with String keys and values. The copy replaces, rather than merges with,
            // options set before.
            this.socketOptions = new HashMap<>(part.asMap(String.class, String.class));
        }
    }

    /**
     * A type witness, as in NetworkSourceConfigBuilder.<String>builder(), fixes T before
     * withDecoder is called.
     */
    public static <T> NetworkSourceConfigBuilder<T> builder() {
        return new NetworkSourceConfigBuilder<>();
    }
}
