package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.galdevo.stream.api.elastic.ElasticSearchSslConfiguration;
import org.galdevo.stream.execution.GlobalConfigurationContext;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.mqtt.api.MqttSslConfigBuilder;
import org.galdevo.stream.plugin.mqtt.api.MqttSslFactory;
import org.galdevo.stream.security.api.SslConfig;
import org.galdevo.stream.security.api.SslConfigBuilder;
import org.galdevo.stream.security.api.SslManagerFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J15: TLS settings turned into key and trust managers, from a PKCS12 key store and a PEM
 * certificate made here with the JDK's keytool.
 */
class TlsTest {

    @TempDir
    static Path dir;
    static Path keyStore;
    static Path pem;
    static Path other;

    @BeforeAll
    static void makeKeyStoreAndCertificate() throws Exception {
        keyStore = dir.resolve("keystore.p12");
        pem = dir.resolve("cert.pem");
        keytool("-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "secret",
                "-keypass", "secret");
        keytool("-exportcert", "-rfc", "-alias", "test", "-keystore", keyStore.toString(), "-storepass", "secret",
                "-file", pem.toString());
        other = dir.resolve("other.pem");
        Path otherStore = dir.resolve("other.p12");
        keytool("-genkeypair", "-alias", "other", "-keyalg", "EC", "-dname", "CN=other", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", otherStore.toString(), "-storepass", "secret", "-keypass", "secret");
        keytool("-exportcert", "-rfc", "-alias", "other", "-keystore", otherStore.toString(), "-storepass", "secret",
                "-file", other.toString());
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }

    private static X509TrustManager trustManager(TrustManagerFactory factory) {
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Test
    void sslConfigFromTheMapMakesTrustFromPemAndKeysFromPkcs12() {
        TestVoltEnvironment.get(stream -> {}, Map.of("ssl", Map.of(
                "trustStoreFile", pem.toString(),
                "keyStoreFile", keyStore.toString(),
                "keyStorePassword", "secret",
                "keyPassword", "secret")));
        SslConfig config = SslConfigBuilder.builder()
                .configureBuilder(GlobalConfigurationContext.getContext(), "ssl")
                .build();

        SslManagerFactory factory = SslManagerFactory.create(config);

        X509Certificate[] issuers = trustManager(factory.getTrustManagerFactory()).getAcceptedIssuers();
        assertEquals(1, issuers.length);
        assertEquals("CN=localhost", issuers[0].getSubjectX500Principal().getName());
        X509KeyManager keyManager = (X509KeyManager) factory.getKeystoreManagerFactory().getKeyManagers()[0];
        assertNotNull(keyManager.getPrivateKey("test"));
        assertNull(factory.getHostnameVerifier());
    }

    @Test
    void pemBundleTrustsEachCertificateAndPemKeyStoreGivesItsKey() throws Exception {
        Path bundle = Files.writeString(dir.resolve("bundle.pem"), Files.readString(pem) + Files.readString(other));
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, "secret".toCharArray());
        }
        Key key = store.getKey("test", "secret".toCharArray());
        Path keyPem = Files.writeString(dir.resolve("key.pem"), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(key.getEncoded()) + "\n-----END PRIVATE KEY-----\n" + Files.readString(pem));

        SslManagerFactory factory = SslManagerFactory.create(SslConfigBuilder.builder()
                .withTrustStoreFile(bundle)
                .withKeyStoreFile(keyPem)
                .build());

        assertEquals(2, trustManager(factory.getTrustManagerFactory()).getAcceptedIssuers().length);
        X509KeyManager keyManager = (X509KeyManager) factory.getKeystoreManagerFactory().getKeyManagers()[0];
        assertArrayEquals(key.getEncoded(), keyManager.getPrivateKey("key").getEncoded());
        MqttSslFactory mqtt = new MqttSslFactory(MqttSslConfigBuilder.builder().withPemEncodedFile(bundle).build());
        assertEquals(2, trustManager(mqtt.getTrustManagerFactory()).getAcceptedIssuers().length);
    }

    @Test
    void pkcs12TrustStoreInsecureModeAndOwnVerifier() throws Exception {
        SslManagerFactory fromStore = SslManagerFactory.create(SslConfigBuilder.builder()
                .withTrustStoreFile(keyStore)
                .withTrustStorePassword("secret")
                .build());
        assertEquals(1, trustManager(fromStore.getTrustManagerFactory()).getAcceptedIssuers().length);
        assertNull(fromStore.getKeystoreManagerFactory());

        SslManagerFactory insecure = SslManagerFactory.create(SslConfigBuilder.builder().withInsecure(true).build());
        assertSame(SslConfig.NoopHostnameVerifier, insecure.getHostnameVerifier());
        X509TrustManager trustAll = trustManager(insecure.getTrustManagerFactory());
        trustAll.checkServerTrusted(new X509Certificate[0], "RSA");
        assertEquals(0, trustAll.getAcceptedIssuers().length);

        HostnameVerifier own = (host, session) -> false;
        assertSame(own, SslManagerFactory.create(SslConfigBuilder.builder().withInsecure(true)
                .withHostnameVerifier(own).build()).getHostnameVerifier());
    }

    @Test
    void wrongKeyStorePasswordFails() {
        SslConfig config = SslConfigBuilder.builder()
                .withKeyStoreFile(keyStore.toString())
                .withKeyStorePassword("wrong")
                .build();
        RuntimeException failure = assertThrows(RuntimeException.class, () -> SslManagerFactory.create(config));
        assertEquals("Failed to create KeyManagerFactory", failure.getMessage());
    }

    @Test
    void elasticSearchSslConfigurationMakesAnSslContext() throws Exception {
        var fromPem = ElasticSearchSslConfiguration.builder()
                .withTruststoreFromCrt(pem.toString())
                .withKeystore(keyStore.toString(), "secret", "secret")
                .build();
        assertNotNull(fromPem.getSslContext().createSSLEngine());

        var fromStore = ElasticSearchSslConfiguration.builder().withTruststore(keyStore.toString(), "secret").build();
        assertNotNull(fromStore.getSslContext().getSocketFactory());

        assertThrows(RuntimeException.class,
                () -> ElasticSearchSslConfiguration.builder().withTruststore(keyStore.toString(), "wrong"));
    }

    @Test
    void mqttSslFactoryReadsPemAndKeyStore() {
        MqttSslFactory factory = new MqttSslFactory(MqttSslConfigBuilder.builder()
                .withPemEncodedFile(pem)
                .withKeystoreFile(keyStore)
                .withKeystorePassword("secret")
                .withIgnoreHostnameValidation(true)
                .build());
        assertEquals(1, trustManager(factory.getTrustManagerFactory()).getAcceptedIssuers().length);
        assertNotNull(factory.getKeystoreManagerFactory());
        assertNotNull(factory.getHostnameVerifier());
    }
}
