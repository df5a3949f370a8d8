/*
 * Immutable TLS settings for an MQTT 5 client. apply turns them into an MqttSslFactory, and
 * createSslConfig copies that factory's trust, key and hostname pieces into a HiveMQ
 * MqttClientSslConfig, which is then set on the client builder. The has* checks decide which
 * stores the factory loads.
 */
package org.galdevo.stream.plugin.mqtt.api;

import com.hivemq.client.mqtt.MqttClientSslConfig;
import com.hivemq.client.mqtt.MqttClientSslConfigBuilder;
import com.hivemq.client.mqtt.mqtt5.Mqtt5ClientBuilder;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.galdevo.stream.processor.VoltSP;

public record MqttSslConfig(
        Path keystoreFile,
        String keystorePassword,
        String keyPassword,
        Path pemEncodedFile,
        Path truststoreFile,
        String truststorePassword,
        @VoltSP.Documentation.Field(description = "Disables certificate checking and hostname validation. Typically used for debugging connection issues.") 
        boolean insecure,
        boolean ignoreHostnameValidation
) {

    /**
     * Falls back to the keystore password when no separate key password is given: keystorePassword
     * "s" with keyPassword null yields "s". The factory uses this accessor to unlock the private
     * key.
     */
    public String keyPassword() {
        if(keyPassword == null) {
            return keystorePassword;
        }
        return keyPassword;
    }

    public Mqtt5ClientBuilder apply(Mqtt5ClientBuilder mqtt5ClientBuilder) {
        return mqtt5ClientBuilder.sslConfig(
                createSslConfig(new MqttSslFactory(this)));
    }

    /**
     * Each part is set only when the factory produced it, so a null part leaves the HiveMQ
     * builder's own default for that part.
     */
    public static MqttClientSslConfig createSslConfig(MqttSslFactory sslFactory) {

        MqttClientSslConfigBuilder builder = MqttClientSslConfig.builder();

        HostnameVerifier hostnameVerifier = sslFactory.getHostnameVerifier();
        if(hostnameVerifier != null) {
            builder = builder.hostnameVerifier(hostnameVerifier);
        }

        TrustManagerFactory trustManagerFactory = sslFactory.getTrustManagerFactory();
        if(trustManagerFactory != null) {
            builder = builder.trustManagerFactory(trustManagerFactory);
        }

        KeyManagerFactory keyManagerFactory = sslFactory.getKeystoreManagerFactory();
        if(keyManagerFactory != null) {
            builder = builder.keyManagerFactory(keyManagerFactory);
        }

        return builder.build();
    }

    public boolean hasTrustStoreConfigured() {
        return truststoreFile != null && truststorePassword != null;
    }

    /**
     * Either password is enough here. The store is then opened with keystorePassword, and the key
     * is unlocked with keyPassword().
     */
    public boolean hasKeyStoreConfigured() {
        return keystoreFile != null && (keystorePassword != null || keyPassword != null);
    }

    public boolean hasPemEncodedFile() {
        return pemEncodedFile != null;
    }
}
