package org.galdevo.stream.plugin.elastic.api;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;

import org.galdevo.stream.execution.Configuration;

/**
 * Builder for {@link ElasticSearchSslConfiguration}.
 */
public final class ElasticSearchSslConfigurationBuilder {

    private Path sslbuilderTrustStoreFile;
    private String sslbuilderTrustStorePassword;
    private Path sslbuilderTrustStoreFileCa;
    private Path sslbuilderKeyStoreFile;
    private String sslbuilderKeyStorePassword;
    private String sslbuilderKeyPassword;
    private HostnameVerifier sslbuilderHostnameVerifier;
    private boolean sslbuilderInsecure;

    /**
     * Fields that were never set reach the record as null, and insecure as false. The hostname
     * verifier can only come from withHostnameVerifier, because configureBuilder never reads it.
     */
    public ElasticSearchSslConfiguration build() {
        return new ElasticSearchSslConfiguration(
            sslbuilderTrustStoreFile,
            sslbuilderTrustStorePassword,
            sslbuilderTrustStoreFileCa,
            sslbuilderKeyStoreFile,
            sslbuilderKeyStorePassword,
            sslbuilderKeyPassword,
            sslbuilderHostnameVerifier,
            sslbuilderInsecure
        );
    }

    /**
     * Sets the trust store file.
     * @param sslbuilderTrustStoreFile Path to the trust store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFile(Path sslbuilderTrustStoreFile) {
        this.sslbuilderTrustStoreFile = sslbuilderTrustStoreFile;
        return this;
    }

    /**
     * Sets the trust store file from a path string.
     * @param path Path to the trust store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFile(String path) {
        // Path.of throws InvalidPathException for a string the platform cannot parse and
        // NullPointerException for null, while the Path overload stores null without complaint.
        this.sslbuilderTrustStoreFile = Path.of(path);
        return this;
    }

    /**
     * Sets the trust store password.
     * @param sslbuilderTrustStorePassword Trust store password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStorePassword(String sslbuilderTrustStorePassword) {
        this.sslbuilderTrustStorePassword = sslbuilderTrustStorePassword;
        return this;
    }

    /**
     * Sets the trust store CA certificate file.
     * @param sslbuilderTrustStoreFileCa Path to the CA certificate file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFileCa(Path sslbuilderTrustStoreFileCa) {
        this.sslbuilderTrustStoreFileCa = sslbuilderTrustStoreFileCa;
        return this;
    }

    /**
     * Sets the trust store CA certificate file from a path string.
     * @param path Path to the CA certificate file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFileCa(String path) {
        // Same conversion as withTrustStoreFile(String): a null string throws here, whereas
        // passing a null Path to the other overload clears the field.
        this.sslbuilderTrustStoreFileCa = Path.of(path);
        return this;
    }

    /**
     * Sets the key store file.
     * @param sslbuilderKeyStoreFile Path to the key store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyStoreFile(Path sslbuilderKeyStoreFile) {
        this.sslbuilderKeyStoreFile = sslbuilderKeyStoreFile;
        return this;
    }

    /**
     * Sets the key store file from a path string.
     * @param path Path to the key store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyStoreFile(String path) {
        // Same conversion as the other string overloads, so a malformed or null path fails here
        // and not when the key store is later opened.
        this.sslbuilderKeyStoreFile = Path.of(path);
        return this;
    }

    /**
     * Sets the key store password.
     * @param sslbuilderKeyStorePassword Key store password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyStorePassword(String sslbuilderKeyStorePassword) {
        this.sslbuilderKeyStorePassword = sslbuilderKeyStorePassword;
        return this;
    }

    /**
     * Sets the private key password.
     * @param sslbuilderKeyPassword Private key password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyPassword(String sslbuilderKeyPassword) {
        this.sslbuilderKeyPassword = sslbuilderKeyPassword;
        return this;
    }

    /**
     * Sets a custom hostname verifier.
     * @param sslbuilderHostnameVerifier The hostname verifier.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withHostnameVerifier(HostnameVerifier sslbuilderHostnameVerifier) {
        this.sslbuilderHostnameVerifier = sslbuilderHostnameVerifier;
        return this;
    }

    /**
     * Sets whether SSL/hostname validation should be ignored.
     * @param sslbuilderInsecure True to disable certificate validation.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withInsecure(boolean sslbuilderInsecure) {
        // Setting true asks for certificate and hostname validation to be skipped, which overrides
        // any trust store or verifier that is also configured.
        this.sslbuilderInsecure = sslbuilderInsecure;
        return this;
    }

    /**
     * Returns the first constant whose name matches case-insensitively. A value that matches no
     * constant, including null, throws IllegalArgumentException naming the offending path.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + '\'');
    }

    /**
     * Reads each setting under the given path. A key without a value leaves the current field
     * untouched, so earlier with-calls act as defaults and the configuration wins only where it
     * supplies a value.
     */
    public ElasticSearchSslConfigurationBuilder configureBuilder(Configuration configuration, String path) {
        final Configuration.ConfigurationPart partSslbuilderTrustStoreFile =
                configuration.findByPath(path, "trustStoreFile");
        // File paths are turned into Path objects here, so a string the platform cannot parse
        // fails during configuration with InvalidPathException rather than later at connection
        // time.
        if (partSslbuilderTrustStoreFile.hasValue()) {
            sslbuilderTrustStoreFile = Path.of(partSslbuilderTrustStoreFile.asString());
        }

        final Configuration.ConfigurationPart partSslbuilderTrustStorePassword =
                configuration.findByPath(path, "trustStorePassword");
        if (partSslbuilderTrustStorePassword.hasValue()) {
            sslbuilderTrustStorePassword = partSslbuilderTrustStorePassword.asString();
        }

        final Configuration.ConfigurationPart partSslbuilderTrustStoreFileCa =
                configuration.findByPath(path, "trustStoreFileCa");
        if (partSslbuilderTrustStoreFileCa.hasValue()) {
            sslbuilderTrustStoreFileCa = Path.of(partSslbuilderTrustStoreFileCa.asString());
        }

        final Configuration.ConfigurationPart partSslbuilderKeyStoreFile =
                configuration.findByPath(path, "keyStoreFile");
        if (partSslbuilderKeyStoreFile.hasValue()) {
            sslbuilderKeyStoreFile = Path.of(partSslbuilderKeyStoreFile.asString());
        }

        final Configuration.ConfigurationPart partSslbuilderKeyStorePassword =
                configuration.findByPath(path, "keyStorePassword");
        if (partSslbuilderKeyStorePassword.hasValue()) {
            sslbuilderKeyStorePassword = partSslbuilderKeyStorePassword.asString();
        }

        final Configuration.ConfigurationPart partSslbuilderKeyPassword =
                configuration.findByPath(path, "keyPassword");
        if (partSslbuilderKeyPassword.hasValue()) {
            sslbuilderKeyPassword = partSslbuilderKeyPassword.asString();
        }

        // An absent "insecure" key keeps the current flag, which is false unless withInsecure
        // changed it.
        final Configuration.ConfigurationPart partSslbuilderInsecure =
                configuration.findByPath(path, "insecure");
        if (partSslbuilderInsecure.hasValue()) {
            sslbuilderInsecure = partSslbuilderInsecure.asBoolean();
        }

        return this;
    }

    public static ElasticSearchSslConfigurationBuilder builder() {
        return new ElasticSearchSslConfigurationBuilder();
    }
}
