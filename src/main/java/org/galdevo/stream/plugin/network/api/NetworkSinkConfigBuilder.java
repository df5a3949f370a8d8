/*
 * Builds a NetworkSinkConfig from fluent setters and from a path-based Configuration. Values found
 * in configuration act as a base that later setter calls overwrite, and configure(path) can layer
 * another path on top of what is already set. build checks type, address, the address port and
 * then the host, and throws IllegalStateException on the first gap. The exception handler may stay
 * null.
 */
package org.galdevo.stream.plugin.network.api;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;

public final class NetworkSinkConfigBuilder implements VoltStreamSinkConfigurator<byte[]> {

    public static final String CONFIG_PATH = "sink.network";
    private NetworkType type;
    private HostAndPort address;
    private ExceptionHandler exceptionHandler;

    public NetworkSinkConfigBuilder() {
        // Runs before any setter can be called, so a configuration present at sink.network is
        // applied first, and explicit with... calls made afterwards win.
        autoConfigureBuilder();
    }

    @Override
    public NetworkSinkConfigBuilder configure(String path) {
        // An explicit path with no value is rejected, whereas the default sink.network path is
        // skipped without error when absent.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The null check lets the builder be created with no configuration available, in which
        // case every field stays null until set.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public NetworkSinkConfig build() {
        if (type==null) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSinkConfig requires field 'type' to be set.\n" +
"Please set the correct value using\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSinkConfigBuilder.builder()\n" +
"\t\t.withType(VALUE);");
        }
        if (address==null) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSinkConfig requires field 'address' to be set.\n" +
"Please set the correct value using\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSinkConfigBuilder.builder()\n" +
"\t\t.withAddress(VALUE);");
        }
        // Port is checked before host, so an address that lacks both reports the missing port.
        if (!address.hasPort()) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSinkConfig requires field 'address' to be valid.\n" +
"Required field 'address' is missing port value.\n" +
"Please validate set value at\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSinkConfigBuilder.builder()");
        }
        // isBlank rejects an empty host, which withAddressPort passes when no address exists yet,
        // and also a host made only of whitespace.
        if (address.host().isBlank()) {
throw new IllegalStateException("The configuration org.galdevo.stream.plugin.network.api.NetworkSinkConfig requires field 'address' to be valid.\n" +
"Required field 'address' is missing host value.\n" +
"Please validate set value at\n" +
"\torg.galdevo.stream.plugin.network.api.NetworkSinkConfigBuilder.builder()");
        }
        return new NetworkSinkConfig(type, address, exceptionHandler);
    }

    public NetworkSinkConfigBuilder withType(NetworkType type) {
        this.type = type;
        return this;
    }

    public NetworkSinkConfigBuilder withAddress(String host, int port){
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public NetworkSinkConfigBuilder withAddressString(String hostAndPortString){
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    public NetworkSinkConfigBuilder withAddressHost(String host) {
        if (this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host, this.address.port());
        }
        else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    /**
     * Keeps the current host. With no address yet the host is empty, so withAddressHost or another
     * address setter must follow before build succeeds.
     */
    public NetworkSinkConfigBuilder withAddressPort(int port) {
        if (this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(), port);
        }
        else {
            this.address = HostAndPort.fromParts("", port);
        }
        return this;
    }

    public NetworkSinkConfigBuilder withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    public NetworkSinkConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Matches value against constant names ignoring case, so "udp" or "Udp" gives UDP. No match
     * throws with the full key, such as sink.network.type, in the message.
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
     * Each key is applied only when present, so missing keys leave earlier values intact, and the
     * exception handler has no configuration key. Invalid type text throws
     * IllegalArgumentException at once rather than at build.
     */
    public void configureBuilder(Configuration configuration, String path) {
        var part = configuration.findByPath(path, "type");
        if (part.hasValue()) {
            this.type = fromString(NetworkType.values(), path +
                    "." +
                    "type", part.asString());
        }
        part = configuration.findByPath(path, "address");
        if (part.hasValue()) {
        this.address = HostAndPort.fromString(part.asString());
        }
    }

    /**
     * Same as the constructor, including the auto-configuration step.
     */
    public static NetworkSinkConfigBuilder builder() {
        return new NetworkSinkConfigBuilder();
    }
}
