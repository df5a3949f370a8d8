package org.galdevo.stream.api;

import java.util.Objects;

/**
 * A host with an optional port, as written "host[:port]".
 */
public record HostAndPort(String host, int port) {

    /**
     * -1 marks an absent port and is exempt from the 0..65535 range check.
     */
    private static final int NO_PORT = -1;

    /**
     * Runs for every instance, including those made by fromString and fromParts, so the host is
     * never null.
     */
    public HostAndPort {
        Objects.requireNonNull(host, "host");
        if (port != NO_PORT && (port < 0 || port > 65535)) {
            throw new IllegalArgumentException("Port out of range: " + port);
        }
    }

    /**
     * A text with no colon, or with more than one as an IPv6 address has, is a host without a port.
     */
    public static HostAndPort fromString(String hostPortString) {
        int colon = hostPortString.lastIndexOf(':');
        // Example: "::1" has two colons and stays a host with no port; "[::1]:80" also has more
        // than one, so the whole text, brackets and port included, becomes the host.
        if (colon < 0 || hostPortString.indexOf(':') != colon) {
            return new HostAndPort(hostPortString, NO_PORT);
        }
        // An empty port, as in "host:", fails parseInt and is reported as unparseable.
        String port = hostPortString.substring(colon + 1);
        try {
            return new HostAndPort(hostPortString.substring(0, colon), Integer.parseInt(port));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unparseable port number: " + hostPortString, e);
        }
    }

    public static HostAndPort fromParts(String host, int port) {
        return new HostAndPort(host, port);
    }

    public boolean hasPort() {
        return port != NO_PORT;
    }

    @Override
    public String toString() {
        return hasPort() ? host + ":" + port : host;
    }
}
