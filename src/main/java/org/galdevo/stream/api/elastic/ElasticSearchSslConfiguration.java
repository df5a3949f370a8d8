package org.galdevo.stream.api.elastic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.galdevo.stream.execution.Property;

/**
 * SSL/TLS configuration for secure communication with Elasticsearch.
 * 
 * <p>This class provides a builder pattern for configuring SSL contexts
 * with various truststore and keystore options. It supports PKCS12 format
 * and can load certificates from PEM files.
 * 
 * <p>Example usage:
 * <pre>{@code
 * // Load truststore with password
 * ElasticSearchSslConfiguration sslConfig = ElasticSearchSslConfiguration.builder()
 *     .withTruststore("/path/to/truststore.pkcs12", "truststore-password")
 *     .build();
 *     
 * // Load from CA certificate
 * ElasticSearchSslConfiguration sslConfig2 = ElasticSearchSslConfiguration.builder()
 *     .withTruststoreFromCrt("/path/to/ca-certificate.pem")
 *     .build();
 *     
 * // Ignore SSL validation (development only)
 * ElasticSearchSslConfiguration sslConfig3 = ElasticSearchSslConfiguration.builder()
 *     .ignoreSslValidation()
 *     .build();
 * }</pre>
 * 
 * @see org.apache.http.ssl.SSLContextBuilder
 * @see ElasticSearchSinkConfigurator#withSSL(ElasticSearchSslConfiguration)
 */

public class ElasticSearchSslConfiguration {
	
	/**
	 * The JDK's bundled truststore, located from java.home when the class loads.
	 */
	private static final String DEFAULT_TRUSTSTORE_FILE = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
	/**
	 * The well-known default password of that JDK truststore.
	 */
	private static final String DEFAULT_TRUSTSTORE_PASSWORD = "changeit";
	
	private final SSLContext sslContext;
	
	private ElasticSearchSslConfiguration(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	/**
	 * Returns the configured SSL context.
	 * 
	 * @return the SSL context for secure connections
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}
	
	/**
	 * Creates a new builder for SSL configuration.
	 * 
	 * @return a new Builder instance
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Builder for creating SSL configurations.
	 * 
	 * <p>Provides methods to configure various aspects of SSL/TLS connections
	 * including truststores, keystores, and certificate validation.
	 */
	public static class Builder {
		
		/**
		 * Every with... call loads into this one builder, so build sees all the material loaded so
		 * far.
		 */
		private final SSLContextBuilder sslBuilder = SSLContexts.custom();
		
		/**
		 * Builds the SSL configuration.
		 * 
		 * @return the configured SSL configuration
		 * @throws RuntimeException if SSL context creation fails
		 */
		public ElasticSearchSslConfiguration build() {
			try {
				return new ElasticSearchSslConfiguration(sslBuilder.build());
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				// The checked exceptions are wrapped so the fluent API declares none.
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Configures the truststore from properties, falling back to the JDK default truststore.
		 * 
		 * @return this builder for fluent chaining
		 */
		public Builder withTruststore() {
			// A null default means an unset property is seen as absent and the JDK truststore is
			// used instead.
			var trustStoreFile = Property.extractSafe("${voltsp.sink.elastic.truststore.file}", null);
			if (trustStoreFile != null) {
				// A file set without a password property is opened with an empty password.
				var trustStorePassword = Property.extractSafe("${voltsp.sink.elastic.truststore.password}", "");
				return withTruststore(trustStoreFile, trustStorePassword);
			}
			return withTruststore(DEFAULT_TRUSTSTORE_FILE, DEFAULT_TRUSTSTORE_PASSWORD);
		}

	    /**
	     * Configures the truststore from a PKCS12 file.
	     * 
	     * @param truststoreFile the path to the PKCS12 truststore file
	     * @param truststorePassword the truststore password
	     * @return this builder for fluent chaining
	     */
		public Builder withTruststore(String truststoreFile, String truststorePassword) {
			// The file is read as PKCS12; any load failure, a wrong password included, surfaces as
			// a RuntimeException.
			loadTrustStore(sslBuilder, Objects.requireNonNull(truststoreFile, "truststore file is required"), Objects.requireNonNull(truststorePassword));
			return this;
		}
		
		/**
		 * Configures the truststore from a CA certificate using a property.
		 * 
		 * <p>Uses the property: voltsp.sink.elastic.caCert.file
		 * 
		 * @return this builder for fluent chaining
		 */
		public Builder withTruststoreFromCrt() {
			// When the property is unset, the null reaches requireNonNull below and throws
			// NullPointerException.
			return withTruststoreFromCrt(Property.extractSafe("${voltsp.sink.elastic.caCert.file}", null));
		}
		
	    /**
	     * Configures the truststore from a PEM-encoded CA certificate.
	     * 
	     * @param pemEncodedFile the path to the PEM certificate file
	     * @return this builder for fluent chaining
	     */
		public Builder withTruststoreFromCrt(String pemEncodedFile) {
	        loadTrustStoreFromCaCrt(sslBuilder, Objects.requireNonNull(pemEncodedFile, "CA certificate file is required"));
	        return this;
	    }
		
	    /**
	     * Configures the builder to ignore SSL certificate validation.
	     * 
	     * <p><strong>Warning:</strong> This should only be used for development
	     * or testing purposes as it trusts every certificate.
	     * 
	     * @return this builder for fluent chaining
	     */
		public Builder ignoreSslValidation() {
			try {
				// A null store with a strategy that accepts every chain means no server
				// certificate chain is checked.
				sslBuilder.loadTrustMaterial(null, (chain, authType) -> true);
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				throw new RuntimeException(e);
			}
	        return this;
	    }

		/**
		 * Configures the keystore from properties.
		 * 
		 * @return this builder for fluent chaining
		 */
		public Builder withKeystore() {
			var keyStoreFile = Property.extractSafe("${voltsp.sink.elastic.keystore.file}", null);
			var keyStorePassword = Property.extractSafe("${voltsp.sink.elastic.keystore.password}", "", true);
			var keyPassword = Property.extractSafe("${voltsp.sink.elastic.key.password}", "", true);
			// An unset keystore file property gives null, which fails requireNonNull in the
			// overload.
			return withKeystore(keyStoreFile, keyStorePassword, keyPassword);
		}

	    /**
	     * Configures the keystore for client certificate authentication.
	     * 
	     * @param keyStoreFile the path to the PKCS12 keystore file
	     * @param keyStorePassword the keystore password
	     * @param keyPassword the private key password
	     * @return this builder for fluent chaining
	     */
		public Builder withKeystore(String keyStoreFile, String keyStorePassword, String keyPassword) {
			loadKeyStore(sslBuilder, Objects.requireNonNull(keyStoreFile, "truststore file is required"), Objects.requireNonNull(keyStorePassword), Objects.requireNonNull(keyPassword));
			return this;
		}
		
		
		
		private void loadTrustStore(SSLContextBuilder sslBuilder, String trustStoreFile,
				String trustStorePassword) {
			try {
				var trustStore = KeyStore.getInstance("pkcs12");
				try (InputStream is = Files.newInputStream(Paths.get(trustStoreFile))) {
					// An empty password gives an empty char array, not null.
					trustStore.load(is, trustStorePassword.toCharArray());
				}
				// A null strategy leaves the standard chain checks against this store in place.
				sslBuilder.loadTrustMaterial(trustStore, null);
			} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
				throw new RuntimeException(e);
			}
		}
		
		private static void loadKeyStore(SSLContextBuilder sslBuilder, String keyStoreFile, String keyStorePassword, String keyPassword) {
			try {
				var keyStore = KeyStore.getInstance("pkcs12");
				try (InputStream is = Files.newInputStream(Paths.get(keyStoreFile))) {
					keyStore.load(is, keyStorePassword.toCharArray());
				}
				// keyPassword unlocks the private key and may differ from the store password.
				sslBuilder.loadKeyMaterial(keyStore, keyPassword.toCharArray());
			} catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e) {
				throw new RuntimeException(e);
			}
		}
		
		private void loadTrustStoreFromCaCrt(SSLContextBuilder sslBuilder, String pemEncodedFile) {
			try {
				var factory = CertificateFactory.getInstance("X.509");
				Collection<? extends Certificate> trustedCas;
				try (InputStream is = Files.newInputStream(Paths.get(pemEncodedFile))) {
				    // Every certificate in the file is read, so a bundle of several CAs is
				    // accepted.
				    trustedCas = factory.generateCertificates(is);
				}
				var trustStore = KeyStore.getInstance("pkcs12");
				// load(null, null) initialises an empty store; setCertificateEntry throws on a
				// store that was never loaded.
				trustStore.load(null, null);
				// A bundle trusts each of its certificates.
				for (Certificate trustedCa : trustedCas) {
					// Aliases follow the growing size, ca0, ca1, ca2, so no entry replaces
					// another.
					trustStore.setCertificateEntry("ca" + trustStore.size(), trustedCa);
				}
				sslBuilder.loadTrustMaterial(trustStore, null);
			} catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
}
