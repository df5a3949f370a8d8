package org.galdevo.stream.security.api;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import org.galdevo.stream.api.Strings;
import org.galdevo.stream.security.KeyStoreFileFormat;

/**
 * Factory class responsible for creating the trust manager factory, key manager
 * factory and hostname verifier described by an SslConfig.
 */
public class SslManagerFactory {
    private static final String PRIVATE_KEY_BEGIN = "-----BEGIN PRIVATE KEY-----";
    private static final String PRIVATE_KEY_END = "-----END PRIVATE KEY-----";

    private final TrustManagerFactory trustManagerFactory;
    private final KeyManagerFactory keystoreManagerFactory;
    private final HostnameVerifier hostnameVerifier;

    public static SslManagerFactory create(SslConfig config) {
        HostnameVerifier hostnameVerifier = null;
        final TrustManagerFactory trustManagerFactory;
        if (config.insecure()) {
            trustManagerFactory = createInsecureTrustManagerFactory();
            hostnameVerifier = SslConfig.NoopHostnameVerifier;
        } else if (config.trustStoreFile() != null) {
            if (KeyStoreFileFormat.isPemFileFormat(config.trustStoreFile())) {
                trustManagerFactory = loadTrustManagerFactoryFromPem(config.trustStoreFile());
            } else {
                trustManagerFactory = createTrustManagerFactory(
                        config.trustStoreFile(),
                        config.trustStorePassword());
            }
        } else {
            trustManagerFactory = null;
        }

        final KeyManagerFactory keystoreManagerFactory;
        if (config.keyStoreFile() != null) {
            if (KeyStoreFileFormat.isPemFileFormat(config.keyStoreFile())) {
                keystoreManagerFactory = loadKeyManagerFactoryFromPem(config.keyStoreFile(), config.keyPassword());
            } else {
                keystoreManagerFactory = createKeyManagerFactory(
                        config.keyStoreFile(),
                        config.keyStorePassword(),
                        config.keyPassword());
            }
        } else {
            keystoreManagerFactory = null;
        }

        if (config.hostnameVerifier() != null) {
            hostnameVerifier = config.hostnameVerifier();
        }

        return new SslManagerFactory(trustManagerFactory, keystoreManagerFactory, hostnameVerifier);
    }

    private SslManagerFactory(
            TrustManagerFactory trustManagerFactory,
            KeyManagerFactory keystoreManagerFactory,
            HostnameVerifier hostnameVerifier) {
        this.trustManagerFactory = trustManagerFactory;
        this.keystoreManagerFactory = keystoreManagerFactory;
        this.hostnameVerifier = hostnameVerifier;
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
     * Creates a TrustManagerFactory from the specified trust store.
     *
     * @param trustStorePath     path to the trust store file
     * @param trustStorePassword password for the trust store
     * @return TrustManagerFactory instance
     */
    public static TrustManagerFactory createTrustManagerFactory(
            final Path trustStorePath,
            final String trustStorePassword
    ) {
        try (final FileInputStream fis = new FileInputStream(trustStorePath.toFile())) {
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(fis, string2chars(trustStorePassword));

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            return trustManagerFactory;
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new RuntimeException("Failed to create TrustManagerFactory", e);
        }
    }

    /**
     * Loads a PEM file into a TrustManagerFactory.
     *
     * @param pemEncodedFile path to the PEM file
     * @return TrustManagerFactory instance
     */
    public static TrustManagerFactory loadTrustManagerFactoryFromPem(final Path pemEncodedFile) {
        try {
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");

            final Collection<? extends Certificate> trustedCas;
            try (InputStream is = Files.newInputStream(pemEncodedFile)) {
                trustedCas = factory.generateCertificates(is);
            }

            final KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            // A bundle trusts each of its certificates.
            for (Certificate trustedCa : trustedCas) {
                trustStore.setCertificateEntry("ca" + trustStore.size(), trustedCa);
            }

            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            return trustManagerFactory;
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads a PEM file holding a PKCS#8 private key and its certificate chain into a
     * KeyManagerFactory.
     *
     * @param pemEncodedFile path to the PEM file
     * @param keyPassword    password for the key in the key store made from it
     * @return KeyManagerFactory instance
     */
    public static KeyManagerFactory loadKeyManagerFactoryFromPem(final Path pemEncodedFile, final String keyPassword) {
        try {
            final String pem = Files.readString(pemEncodedFile, StandardCharsets.US_ASCII);
            final int keyStart = pem.indexOf(PRIVATE_KEY_BEGIN);
            final int keyEnd = pem.indexOf(PRIVATE_KEY_END);
            if (keyStart < 0 || keyEnd < keyStart) {
                throw new KeyStoreException("No PKCS#8 private key in " + pemEncodedFile);
            }
            final String certificates = pem.substring(0, keyStart) + pem.substring(keyEnd + PRIVATE_KEY_END.length());
            final Certificate[] chain = CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(certificates.getBytes(StandardCharsets.US_ASCII)))
                    .toArray(new Certificate[0]);
            if (chain.length == 0) {
                throw new CertificateException("No certificate in " + pemEncodedFile);
            }
            final byte[] encodedKey = Base64.getMimeDecoder().decode(pem.substring(keyStart + PRIVATE_KEY_BEGIN.length(), keyEnd));
            final PrivateKey privateKey = KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm())
                    .generatePrivate(new PKCS8EncodedKeySpec(encodedKey));

            final char[] password = keyPassword == null ? new char[0] : keyPassword.toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("key", privateKey, password, chain);

            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            return keyManagerFactory;
        } catch (KeyStoreException
                 | NoSuchAlgorithmException
                 | CertificateException
                 | InvalidKeySpecException
                 | UnrecoverableKeyException
                 | IOException e) {
            throw new RuntimeException("Failed to create KeyManagerFactory", e);
        }
    }

    /**
     * Creates a TrustManagerFactory that trusts all certificates.
     *
     * @return TrustManagerFactory instance
     */
    public static TrustManagerFactory createInsecureTrustManagerFactory() {
        try {
            final TrustManagerFactory tmf = new InsecureTrustManagerFactory();
            tmf.init((KeyStore) null);
            return tmf;
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to create insecure TrustManagerFactory", e);
        }
    }

    /**
     * Creates a KeyManagerFactory with the specified key store, key store
     * password, and key password.
     *
     * @param keyStorePath     path to the key store file
     * @param keyStorePassword password for the key store
     * @param keyPassword      password for the key in the key store
     * @return KeyManagerFactory instance
     */
    public static KeyManagerFactory createKeyManagerFactory(
            final Path keyStorePath,
            final String keyStorePassword,
            final String keyPassword
    ) {
        try (final FileInputStream fis = new FileInputStream(keyStorePath.toFile())) {
            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(fis, string2chars(keyStorePassword));

            keyManagerFactory.init(keyStore, string2chars(keyPassword));

            return keyManagerFactory;
        } catch (KeyStoreException
                 | NoSuchAlgorithmException
                 | CertificateException
                 | UnrecoverableKeyException
                 | IOException e) {
            throw new RuntimeException("Failed to create KeyManagerFactory", e);
        }
    }

    private static char[] string2chars(String password) {
        if (Strings.isNullOrEmpty(password)) {
            return null;
        } else {
            return password.toCharArray();
        }
    }

    private static class InsecureTrustManagerFactory extends TrustManagerFactory {
        private static final TrustManager[] INSECURE_TRUST_MANAGERS = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        public InsecureTrustManagerFactory() {
            super(new TrustManagerFactorySpi() {
                @Override
                protected void engineInit(KeyStore ks) {
                }

                @Override
                protected void engineInit(ManagerFactoryParameters spec) {
                }

                @Override
                protected TrustManager[] engineGetTrustManagers() {
                    return INSECURE_TRUST_MANAGERS;
                }
            }, null, "Insecure");
        }
    }
}
