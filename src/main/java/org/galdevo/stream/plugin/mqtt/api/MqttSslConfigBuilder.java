/*
 * Mutable builder for MqttSslConfig, filled by chained setters or from configuration keys under a
 * given path, then turned into the record by build. The String overloads of the file setters
 * convert with Path.of, as configureBuilder does for file keys. Fields start as null or false, so
 * anything left unset reaches the record that way, and the factory then skips the matching store
 * or flag.
 */
package org.galdevo.stream.plugin.mqtt.api;

import java.nio.file.Path;

import org.galdevo.stream.execution.Configuration;

public final class MqttSslConfigBuilder {
    
    private Path keystoreFile;
    private String keystorePassword;
    private String keyPassword;
    private Path pemEncodedFile;
    private Path truststoreFile;
    private String truststorePassword;
    /**
     * Defaults to false, which keeps normal certificate checking. True makes the factory accept
     * any server certificate and any hostname.
     */
    private boolean insecure;
    /**
     * Defaults to false. True turns off only hostname checking and leaves certificate validation
     * to the configured trust source.
     */
    private boolean ignoreHostnameValidation;

    public MqttSslConfig build() {
        return new MqttSslConfig(
                keystoreFile,
                keystorePassword,
                keyPassword,
                pemEncodedFile,
                truststoreFile,
                truststorePassword,
                insecure,
                ignoreHostnameValidation
        );
    }

    public MqttSslConfigBuilder withKeystoreFile(Path keystoreFile) {
        this.keystoreFile = keystoreFile;
        return this;
    }

    /**
     * Path.of resolves a relative string against the working directory, throws
     * InvalidPathException for a malformed path and throws NullPointerException for null.
     */
    public MqttSslConfigBuilder withKeystoreFile(String path) {
        this.keystoreFile = Path.of(path);
        return this;
    }

    public MqttSslConfigBuilder withKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
        return this;
    }

    public MqttSslConfigBuilder withKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
        return this;
    }

    public MqttSslConfigBuilder withPemEncodedFile(Path pemEncodedFile) {
        this.pemEncodedFile = pemEncodedFile;
        return this;
    }

    public MqttSslConfigBuilder withPemEncodedFile(String path) {
        this.pemEncodedFile = Path.of(path);
        return this;
    }

    public MqttSslConfigBuilder withTruststoreFile(Path truststoreFile) {
        this.truststoreFile = truststoreFile;
        return this;
    }

    public MqttSslConfigBuilder withTruststoreFile(String path) {
        this.truststoreFile = Path.of(path);
        return this;
    }

    public MqttSslConfigBuilder withTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
        return this;
    }

    public MqttSslConfigBuilder withInsecure(boolean insecure) {
        this.insecure = insecure;
        return this;
    }

    public MqttSslConfigBuilder withIgnoreHostnameValidation(boolean ignoreHostnameValidation) {
        this.ignoreHostnameValidation = ignoreHostnameValidation;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {

        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Reads the eight keys keystoreFile, keystorePassword, keyPassword, pemEncodedFile,
     * truststoreFile, truststorePassword, insecure and ignoreHostnameValidation relative to path.
     * A key without a value leaves its field untouched, so values from earlier setters survive
     * when the configuration omits them, and later setters still override.
     */
    public MqttSslConfigBuilder configureBuilder(Configuration configuration, String path) {
        var keystoreFile = configuration.findByPath(path, "keystoreFile");
        if (keystoreFile.hasValue()) {
            // Paths are stored as given. The file is opened only when MqttSslFactory is
            // constructed, so a missing file surfaces there rather than here.
            this.keystoreFile = Path.of(keystoreFile.asString());
        }
        var keystorePassword = configuration.findByPath(path, "keystorePassword");
        if (keystorePassword.hasValue()) {
            this.keystorePassword = keystorePassword.asString();
        }
        var keyPassword = configuration.findByPath(path, "keyPassword");
        if (keyPassword.hasValue()) {
            this.keyPassword = keyPassword.asString();
        }
        var pemEncodedFile = configuration.findByPath(path, "pemEncodedFile");
        if (pemEncodedFile.hasValue()) {
            this.pemEncodedFile = Path.of(pemEncodedFile.asString());
        }
        var truststoreFile = configuration.findByPath(path, "truststoreFile");
        if (truststoreFile.hasValue()) {
            this.truststoreFile = Path.of(truststoreFile.asString());
        }
        var truststorePassword = configuration.findByPath(path, "truststorePassword");
        if (truststorePassword.hasValue()) {
            this.truststorePassword = truststorePassword.asString();
        }
        var insecure = configuration.findByPath(path, "insecure");
        if (insecure.hasValue()) {
            // A present key replaces the current flag in either direction; for example,
            // insecure=false undoes an earlier withInsecure(true).
            this.insecure = insecure.asBoolean();
        }
        var ignoreHostnameValidation = configuration.findByPath(path, "ignoreHostnameValidation");
        if (ignoreHostnameValidation.hasValue()) {
            this.ignoreHostnameValidation = ignoreHostnameValidation.asBoolean();
        }
        return this;
    }

    public static MqttSslConfigBuilder builder() { return new MqttSslConfigBuilder(); }

}
