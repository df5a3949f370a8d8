package org.galdevo.stream.plugin.elastic.api;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;

import org.galdevo.stream.execution.Configuration;

/**
 * Builder for {@link ElasticSearchSslConfiguration}.
 */
public final class ElasticSearchSslConfigurationBuilder {

    private Path trustStoreFile;
    private String trustStorePassword;
    private Path trustStoreFileCa;
    private Path keyStoreFile;
    private String keyStorePassword;
    private String keyPassword;
    private HostnameVerifier hostnameVerifier;
    private boolean insecure;

    /**
     * Fields that were never set reach the record as null, and insecure as false. The hostname
     * verifier can only come from withHostnameVerifier, because configureBuilder never reads it.
     */
    public ElasticSearchSslConfiguration build() {
        return new ElasticSearchSslConfiguration(
            trustStoreFile,
            trustStorePassword,
            trustStoreFileCa,
            keyStoreFile,
            keyStorePassword,
            keyPassword,
            hostnameVerifier,
            insecure
        );
    }

    /**
     * Sets the trust store file.
     * @param trustStoreFile Path to the trust store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFile(Path trustStoreFile) {
        this.trustStoreFile = trustStoreFile;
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
        this.trustStoreFile = Path.of(path);
        return this;
    }

    /**
     * Sets the trust store password.
     * @param trustStorePassword Trust store password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
        return this;
    }

    /**
     * Sets the trust store CA certificate file.
     * @param trustStoreFileCa Path to the CA certificate file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withTrustStoreFileCa(Path trustStoreFileCa) {
        this.trustStoreFileCa = trustStoreFileCa;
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
        this.trustStoreFileCa = Path.of(path);
        return this;
    }

    /**
     * Sets the key store file.
     * @param keyStoreFile Path to the key store file.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyStoreFile(Path keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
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
        this.keyStoreFile = Path.of(path);
        return this;
    }

    /**
     * Sets the key store password.
     * @param keyStorePassword Key store password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
        return this;
    }

    /**
     * Sets the private key password.
     * @param keyPassword Private key password.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
        return this;
    }

    /**
     * Sets a custom hostname verifier.
     * @param hostnameVerifier The hostname verifier.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * Sets whether SSL/hostname validation should be ignored.
     * @param insecure True to disable certificate validation.
     * @return The builder instance.
     */
    public ElasticSearchSslConfigurationBuilder withInsecure(boolean insecure) {
        // Setting true asks for certificate and hostname validation to be skipped, which overrides
        // any trust store or verifier that is also configured.
        this.insecure = insecure;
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
        final Configuration.ConfigurationPart partTrustStoreFile =
                configuration.findByPath(path, "trustStoreFile");
        // File paths are turned into Path objects here, so a string the platform cannot parse
        // fails during configuration with InvalidPathException rather than later at connection
        // time.
        if (partTrustStoreFile.hasValue()) {
            trustStoreFile = Path.of(partTrustStoreFile.asString());
        }

        final Configuration.ConfigurationPart partTrustStorePassword =
                configuration.findByPath(path, "trustStorePassword");
        if (partTrustStorePassword.hasValue()) {
            trustStorePassword = partTrustStorePassword.asString();
        }

        final Configuration.ConfigurationPart partTrustStoreFileCa =
                configuration.findByPath(path, "trustStoreFileCa");
        if (partTrustStoreFileCa.hasValue()) {
            trustStoreFileCa = Path.of(partTrustStoreFileCa.asString());
        }

        final Configuration.ConfigurationPart partKeyStoreFile =
                configuration.findByPath(path, "keyStoreFile");
        if (partKeyStoreFile.hasValue()) {
            keyStoreFile = Path.of(partKeyStoreFile.asString());
        }

        final Configuration.ConfigurationPart partKeyStorePassword =
                configuration.findByPath(path, "keyStorePassword");
        if (partKeyStorePassword.hasValue()) {
            keyStorePassword = partKeyStorePassword.asString();
        }

        final Configuration.ConfigurationPart partKeyPassword =
                configuration.findByPath(path, "keyPassword");
        if (partKeyPassword.hasValue()) {
            keyPassword = partKeyPassword.asString();
        }

        // An absent "insecure" key keeps the current flag, which is false unless withInsecure
        // changed it.
        final Configuration.ConfigurationPart partInsecure =
                configuration.findByPath(path, "insecure");
        if (partInsecure.hasValue()) {
            insecure = partInsecure.asBoolean();
        }

        return this;
    }

    public static ElasticSearchSslConfigurationBuilder builder() {
        return new ElasticSearchSslConfigurationBuilder();
    }
}
