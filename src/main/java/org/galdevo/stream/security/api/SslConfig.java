package org.galdevo.stream.security.api;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;

/**
 * The TLS settings of a client or server: trust store, key store and hostname verification.
 */
public record SslConfig(
        Path trustStoreFile,
        String trustStorePassword,
        Path keyStoreFile,
        String keyStorePassword,
        String keyPassword,
        boolean insecure,
        HostnameVerifier hostnameVerifier) {

    /**
     * Accepts every host name.
     */
    public static final HostnameVerifier NoopHostnameVerifier = (hostname, session) -> true;
}
