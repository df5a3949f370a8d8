/*
 * Turns an MqttSslConfig into the JSSE objects a TLS client needs: a trust manager factory, a key
 * manager factory and an optional hostname verifier. All three are fixed in the constructor and
 * read through getters by MqttSslConfig.createSslConfig. Trust comes from at most one source,
 * checked in order: the accept-all factory when insecure is set, else a PEM certificate file, else
 * a truststore file. Loading errors are wrapped in a RuntimeException, so a bad path or password
 * fails when the factory is built, not at connect time.
 */
package org.galdevo.stream.plugin.mqtt.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.galdevo.stream.api.Strings;

public class MqttSslFactory {

    private final TrustManagerFactory trustManagerFactory;
    private final KeyManagerFactory keystoreManagerFactory;
    /**
     * Not final because it is assigned in two places. It stays null unless insecure or
     * ignoreHostnameValidation is on, and null makes createSslConfig keep the client's default
     * verification.
     */
    private HostnameVerifier hostnameVerifier;
    
    public MqttSslFactory(MqttSslConfig config) {

        // First check of the trust store
        if(config.insecure()) {
            trustManagerFactory = createInsecureTrustManagerFactory();
            hostnameVerifier = NoopHostnameVerifier.INSTANCE;
        } else if (config.hasPemEncodedFile()) {
            // The PEM file takes precedence over truststoreFile, so when both are set the
            // truststore is ignored.
            trustManagerFactory = loadTrustStoreFromCaCrt(config.pemEncodedFile());
        } else if(config.hasTrustStoreConfigured()) {
            trustManagerFactory = createTrustManagerFactory(config.truststoreFile(), config.truststorePassword());
        } else {
            trustManagerFactory = null;
        }

        // Key material does not depend on the trust branch, so a client certificate is still
        // loaded when insecure is set.
        if(config.hasKeyStoreConfigured()) {
            keystoreManagerFactory = createKeyManagerFactory(
                    config.keystoreFile(),
                    config.keystorePassword(),
                    config.keyPassword());
        } else {
            keystoreManagerFactory = null;
        }
        
        // Runs after the trust branch, so it can turn off hostname checks even when certificates
        // are still verified against a real trust source.
        if(config.ignoreHostnameValidation()) {
            hostnameVerifier = NoopHostnameVerifier.INSTANCE;
        }
    }

    public TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    public KeyManagerFactory getKeystoreManagerFactory() {
        return keystoreManagerFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
    
    /**
     * Uses the JVM's default keystore type and default trust algorithm. Try-with-resources closes
     * the stream whether loading succeeds or fails.
     */
    private TrustManagerFactory createTrustManagerFactory(Path trustStorePath, String trustStorePassword) {
        try (FileInputStream fis = new FileInputStream(trustStorePath.toFile())) {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(fis, string2chars(trustStorePassword));
            trustManagerFactory.init(trustStore);
            return trustManagerFactory;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new RuntimeException("Failed to create TrustManagerFactory", e);
        }
    }

    /**
     * Builds an in-memory PKCS12 store from the certificates in the file instead of reading a
     * keystore, so no password is involved.
     */
    private TrustManagerFactory loadTrustStoreFromCaCrt(Path pemEncodedFile) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> trustedCas;
            try (InputStream is = Files.newInputStream(pemEncodedFile)) {
                trustedCas = factory.generateCertificates(is);
            }
            KeyStore trustStore = KeyStore.getInstance("pkcs12");
            // Loading with a null stream initialises an empty store; a KeyStore rejects entries
            // until it has been loaded.
            trustStore.load(null, null);
            // A bundle trusts each of its certificates.
            for (Certificate trustedCa : trustedCas) {
                // Aliases come from the growing size, giving ca0, ca1 and ca2 for three
                // certificates, so no entry overwrites another.
                trustStore.setCertificateEntry("ca" + trustStore.size(), trustedCa);
            }

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(
                            TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            
            return trustManagerFactory;
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private TrustManagerFactory createInsecureTrustManagerFactory() {
        try {
            TrustManagerFactory tmf = new InsecureTrustManagerFactory();
            // This reaches the no-op engineInit below. The trust managers come from the fixed
            // array either way.
            tmf.init((KeyStore) null);
            return tmf;
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to create insecure TrustManagerFactory", e);
        }
    }

    private KeyManagerFactory createKeyManagerFactory(Path keyStorePath, String keyStorePassword, String keyPassword) {
        try (FileInputStream fis = new FileInputStream(keyStorePath.toFile())) {
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The store password opens the file, and keyPassword, which falls back to the store
            // password in MqttSslConfig, unlocks the key entries.
            keyStore.load(fis, string2chars(keyStorePassword));
            keyManagerFactory.init(keyStore, string2chars(keyPassword));
            return keyManagerFactory;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | IOException e) {
            throw new RuntimeException("Failed to create KeyManagerFactory", e);
        }
    }
    
    /**
     * Maps both null and empty strings to null rather than to an empty array, so an unset password
     * reaches KeyStore.load and init as null.
     */
    private static char[] string2chars(String password) {
        if(Strings.isNullOrEmpty(password)) {
            return null;
        }
        return password.toCharArray();
    }

    /**
     * A TrustManagerFactory whose single X509TrustManager returns without throwing for any chain,
     * which JSSE treats as acceptance, and reports no accepted issuers. Every instance shares the
     * same array.
     */
    private static class InsecureTrustManagerFactory extends TrustManagerFactory {

        private static final TrustManager[] INSECURE_TRUST_MANAGERS = {
            new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    // Do nothing -- this effectively trusts everyone
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    // Do nothing -- this effectively trusts everyone
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
        };

        /**
         * The provider is null, and the algorithm name serves only as a label.
         */
        public InsecureTrustManagerFactory() {
            super(
                    new TrustManagerFactorySpi() {

                        @Override
                        protected void engineInit(KeyStore ks) {
                            // Do nothing
                        }

                        @Override
                        protected void engineInit(
                                ManagerFactoryParameters spec) {
                            // Do nothing
                        }

                        @Override
                        protected TrustManager[] engineGetTrustManagers() {
                            return INSECURE_TRUST_MANAGERS;
                        }
                    },
                    null,
                    "Insecure");
        }
    }
    
}
