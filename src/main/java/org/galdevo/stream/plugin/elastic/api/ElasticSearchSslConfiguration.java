package org.galdevo.stream.plugin.elastic.api;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;

import org.galdevo.stream.processor.VoltSP;

/**
 * TLS/SSL configuration for secure Elasticsearch connections.
 * @param trustStoreFile Path to the truststore file.
 * @param trustStorePassword Truststore password.
 * @param trustStoreFileCa Path to a CA certificate file.
 * @param keyStoreFile Path to the keystore file.
 * @param keyStorePassword Keystore password.
 * @param keyPassword Private key password.
 * @param hostnameVerifier Custom hostname verifier.
 * @param insecure Whether to disable certificate validation (insecure).
 */
public record ElasticSearchSslConfiguration(

    @VoltSP.Documentation.Field(description = "Trust store file.")
    Path trustStoreFile,

    @VoltSP.Documentation.Field(description = "Trust store password.")
    String trustStorePassword,

    @VoltSP.Documentation.Field(description = "Trust store CA certificate file")
    Path trustStoreFileCa,

    @VoltSP.Documentation.Field(description = "Key store file.")
    Path keyStoreFile,

    @VoltSP.Documentation.Field(description = "Key store password.")
    String keyStorePassword,

    @VoltSP.Documentation.Field(description = "Private key password.")
    String keyPassword,

    @VoltSP.Documentation.Field(description = "SSL hostname verifier.")
    HostnameVerifier hostnameVerifier,

    @VoltSP.Documentation.Field(description = "Ignore SSL/hostname validation")
    boolean insecure) { }
