package org.galdevo.stream.api.kafka;

import static org.apache.kafka.clients.CommonClientConfigs.SECURITY_PROTOCOL_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_ENABLED_PROTOCOLS_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_ENDPOINT_IDENTIFICATION_ALGORITHM_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_PASSWORD_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_TYPE_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEY_PASSWORD_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_PROTOCOL_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_PASSWORD_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_TYPE_CONFIG;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Holds Kafka client SSL settings as a Properties map built through the nested Builder; the map is
 * shared with the builder, not copied.
 */
public class KafkaStreamSslConfiguration {

    /**
     * Points at the JVM's bundled CA store, used when no truststore file property is set.
     */
    public static final String DEFAULT_TRUSTSTORE_FILE =
        System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
    public static final String DEFAULT_TRUSTSTORE_PASSWORD = "changeit";

    protected final Properties properties;

    /**
     * Unlike create, this builder starts with security.protocol already set to SSL.
     */
    public static Builder builder() {
        return new Builder().withSSL();
    }

    /**
     * Creates an SSL configuration from the settings found under the given path
     *
     * @param configuration configuration to read from
     * @param path path of the SSL settings
     * @return the SSL configuration
     */
    public static KafkaStreamSslConfiguration create(Configuration configuration, String path) {
        // Starts without SSL, so a configuration with no "ssl" entry under the path yields an
        // empty Properties map.
        Builder builder = new Builder();
        if (configuration.findByPath(path, "ssl").hasValue()) {
            builder.withSSL();
            var sslProtocol = configuration.findByPath(path, "ssl.protocol");
            if (sslProtocol.hasValue()) {
                // TLSProtocols.valueOf needs the enum constant name, such as TLSv1_2, not the wire
                // name TLSv1.2; any other text throws IllegalArgumentException.
                builder.withSSLProtocols(TLSProtocols.valueOf(sslProtocol.asString()));
            }

            var identAlgorithm = configuration.findByPath(path, "ssl.identification-algorithm");
            if (identAlgorithm.hasValue()) {
                builder.withSSLIdentificationAlgorithm(identAlgorithm.asString());
            }

            var truststore = configuration.findByPath(path, "ssl.truststore");
            var keystore = configuration.findByPath(path, "ssl.keystore");
            // Stores are added only when configured, so SSL can be enabled with only the protocol
            // and identification settings.
            if (truststore.hasValue() || keystore.hasValue()) {

                if (truststore.hasValue()) {
                    var pwd = configuration.findByPath(path, "ssl.truststore.password");
                    // A truststore entry without a "file" value reaches withTruststore with a null
                    // file and fails there; a missing password becomes the empty string.
                    builder.withTruststore(
                        configuration.findByPath(path, "ssl.truststore.file").asString(),
                        pwd.hasValue() ? pwd.asString() : ""
                    );
                }
                if (keystore.hasValue()) {
                    var pwd = configuration.findByPath(path, "ssl.keystore.password");
                    var keyPwd = configuration.findByPath(path, "ssl.key.password");
                    // A missing keystore or key password becomes the empty string; a missing file
                    // fails in withKeystore.
                    builder.withKeystore(
                        configuration.findByPath(path, "ssl.keystore.file").asString(),
                        pwd.hasValue() ? pwd.asString() : "",
                        keyPwd.hasValue() ? keyPwd.asString() : ""
                    );
                }

            }
        }
        return builder.build();
    }

    private KafkaStreamSslConfiguration(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns the live map, so callers' changes affect this configuration.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Each call overwrites the same key, so the last call for a setting wins.
     */
    public static class Builder {
        private final Properties properties = new Properties();

        public KafkaStreamSslConfiguration build() {
            return new KafkaStreamSslConfiguration(this.properties);
        }

        public Builder withSSL() {
            return withProperty(SECURITY_PROTOCOL_CONFIG, "SSL");
        }

        /**
         * Configures the TLS protocol used for TLS connections to the server
         * @param protocol version of the server's preferred TLS protocol
         * @return this builder
         */
        public Builder withSSLProtocols(TLSProtocols protocol) {
            // Sets only the single preferred protocol; the enabled list is separate, see
            // withSSLEnabledProtocols.
            return withProperty(SSL_PROTOCOL_CONFIG, protocol.getProtocolName());
        }

        /**
         * Configures the list of protocols enabled for SSL connections
         * @param protocols protocols enabled for SSL connections
         * @return this builder
         */
        public Builder withSSLEnabledProtocols(TLSProtocols... protocols) {
            // Joins wire names with commas, e.g. TLSv1_2 and TLSv1_3 give "TLSv1.2,TLSv1.3"; no
            // arguments give an empty string.
            return withProperty(
                SSL_ENABLED_PROTOCOLS_CONFIG,
                Arrays.stream(protocols).map(TLSProtocols::getProtocolName).collect(Collectors.joining(","))
            );
        }

        /**
         * The endpoint identification algorithm to validate server hostname using server certificate
         * @param algorithm the endpoint identification algorithm (validate cert with inputted hostname)
         * @return this builder
         */
        public Builder withSSLIdentificationAlgorithm(String algorithm) {
            return withProperty(
                SSL_ENDPOINT_IDENTIFICATION_ALGORITHM_CONFIG,
                Objects.requireNonNull(algorithm)
            );
        }

        /**
         * Gets the truststore file name from the properties
         *
         * Properties used "$voltsp.kafka.truststore.file", "$voltsp.kafka.truststore.password"
         * Default values: file= $java.home$/lib/security/cacerts, password = "changeit"
         * @return this builder
         */
        public Builder withTruststore() {
            String trustStoreFile = Property.extractSafe("${voltsp.kafka.truststore.file}", null);
            // Only a set file property overrides the default; a password property alone is ignored
            // and the default store with its default password is used.
            if (trustStoreFile != null) {
                String trustStorePassword = Property.extractSafe("${voltsp.kafka.truststore.password}", "");
                return withTruststore(trustStoreFile, trustStorePassword);
            }
            return withTruststore(DEFAULT_TRUSTSTORE_FILE, DEFAULT_TRUSTSTORE_PASSWORD);
        }

        /**
         * Sets specified truststore, to authenticate brokers with
         * @param truststoreFile location of trust store
         * @param truststorePassword password to access the truststore
         * @return this builder
         */
        public Builder withTruststore(String truststoreFile, String truststorePassword) {
            // Password is stored before the location is checked, so a null file throws after the
            // password is already in the map.
            this.withProperty(SSL_TRUSTSTORE_PASSWORD_CONFIG, Objects.requireNonNull(truststorePassword));
            return this.withProperty(SSL_TRUSTSTORE_LOCATION_CONFIG, Objects.requireNonNull(truststoreFile, "truststore file is required"));
        }

        /**
         * Sets the type of truststore to be used
         * @param type (optional) truststore type
         * @return this builder
         */
        public Builder withTruststoreType(String type) {
            // A null type makes Properties.setProperty throw NullPointerException.
            return withProperty(SSL_TRUSTSTORE_TYPE_CONFIG, type);
        }

        /**
         * Gets the keystore file name from the properties
         *
         * Properties used "$voltsp.kafka.keystore.file", "$voltsp.kafka.keystore.password" and "$voltsp.kafka.key.password"
         * @return this builder
         */
        public Builder withKeystore() {
            // Unlike withTruststore(), there is no default file, so an unset file property throws
            // in withKeystore.
            String keyStoreFile = Property.extractSafe("${voltsp.kafka.keystore.file}", null);
            String keyStorePassword = Property.extractSafe("${voltsp.kafka.keystore.password}", "", true);
            String keyPassword = Property.extractSafe("${voltsp.kafka.key.password}", "", true);
            return withKeystore(keyStoreFile, keyStorePassword, keyPassword);
        }

        /**
         * Sets keystore, which is optional for client and can be used for two-way authentication for client
         * @param keystoreFile location of key store
         * @param keystorePassword password to access the keystore
         * @param keyPassword password of private key in keystore file
         * @return this builder
         */
        public Builder withKeystore(String keystoreFile, String keystorePassword, String keyPassword) {
            // Properties are written in order, so a null argument leaves earlier ones already set.
            this.withProperty(SSL_KEY_PASSWORD_CONFIG, Objects.requireNonNull(keyPassword));
            this.withProperty(SSL_KEYSTORE_PASSWORD_CONFIG, Objects.requireNonNull(keystorePassword));
            return withProperty(SSL_KEYSTORE_LOCATION_CONFIG, Objects.requireNonNull(keystoreFile, "keystore file is required"));
        }

        /**
         * Sets the type of keystore to be used
         * @param type (optional) keystore type
         * @return this builder
         */
        public Builder withKeystoreType(String type) {
            return withProperty(SSL_KEYSTORE_TYPE_CONFIG, type);
        }

        private Builder withProperty(String key, String value) {
            this.properties.setProperty(key, value);
            return this;
        }
    }

    /**
     * Constant names use underscores because dots are not allowed; getProtocolName gives the name
     * Kafka expects.
     */
    public enum TLSProtocols {
        TLSv1("TLSv1"),
        TLSv1_1("TLSv1.1"),
        TLSv1_2("TLSv1.2"),
        TLSv1_3("TLSv1.3")
        ;

        private final String protocolName;

        TLSProtocols(String protocolName) {
            this.protocolName = protocolName;
        }

        public String getProtocolName() {
            return protocolName;
        }
    }

}
