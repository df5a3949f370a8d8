package org.galdevo.stream.api.elastic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Configurator for Elasticsearch output sinks in VoltSP.
 * 
 * <p>This configurator provides a fluent API for setting up Elasticsearch
 * sinks. It supports SSL/TLS connections, authentication, custom headers,
 * request parameters and data streams.
 * 
 * <p>Example with basic configuration:
 * <pre>{@code
 * ElasticSearchSinkConfigurator.aSink()
 *     .withIndex("application-logs")
 *     .withHost("elastic.example.com")
 *     .withPort(9200)
 * }</pre>
 * 
 * <p>Example with authentication and SSL:
 * <pre>{@code
 * ElasticSearchSslConfiguration sslConfig = ElasticSearchSslConfiguration.builder()
 *     .withTruststore("/path/to/truststore.pkcs12", "password")
 *     .build();
 * 
 * ElasticSearchSinkConfigurator.aSink()
 *     .withIndex("secure-logs")
 *     .withCredentials("user", "pass")
 *     .withSSL(sslConfig)
 *     .addRequestHeader("X-Custom", "value");
 * }</pre>
 * 
 * @see ElasticRequest Interface for requests sent to this sink
 * @see SimpleElasticRequest Basic implementation of ElasticRequest
 * @see ElasticSearchSslConfiguration SSL configuration for secure connections
 */
public class ElasticSearchSinkConfigurator implements VoltStreamSinkConfigurator<ElasticRequest> {

	/**
	 * Logs under the shared "CONFIG" category rather than the class name, so configuration
	 * warnings land in one place.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("CONFIG");
	
	private static final String DEFAULT_CONFIG_PATH = "sink.elastic";
	public static final int DEFAULT_ES_PORT = 9200;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final int DEFAULT_CACHE_SIZE_IN_BYTES = 5 * 1024 * 1024;
	
	/**
	 * Keys are stored lowercased, so the same header added with different casing replaces the
	 * earlier value instead of being sent twice.
	 */
	private final Map<String, String> requestHeaders = new HashMap<>();
	private final Map<String, String> requestParameters = new HashMap<>();
	private String indexName;
	private String host = "localhost";
	private int cacheSizeBytes = DEFAULT_CACHE_SIZE_IN_BYTES;
	private int port = DEFAULT_ES_PORT;
	private boolean dataStream = false;
	private Map.Entry<String, String> credentials;
	private SSLContext sslContext;
	private HostnameVerifier hostnameVerifier;
	private ExceptionHandler exceptionHandler;
	private int retries = 3;
	
	private ElasticSearchSinkConfigurator() {
		// Runs before any fluent call. Defaults and the "sink.elastic" section are applied first,
		// and later with* calls override them.
		autoConfigureBuilder();
	}
	
	/**
	 * Creates a new Elasticsearch sink configurator.
	 * 
	 * @return a configurator for further customization
	 */
	public static ElasticSearchSinkConfigurator aSink() {
		return new ElasticSearchSinkConfigurator();
	}
	
	/**
	 * Sets the target Elasticsearch index name.
	 * 
	 * @param indexName the index name
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withIndex(String indexName) {
		this.indexName = indexName;
		return this;
	}
	
	/**
	 * Sets the Elasticsearch host address.
	 * 
	 * @param host the host as IP address or hostname
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withHost(String host) {
		this.host = host;
		return this;
	}
	
	/**
	 * Sets the Elasticsearch port.
	 * 
	 * @param port the port number (default 9200)
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withPort(int port) {
		this.port = port;
		return this;
	}
	
	/**
	 * Enables Elasticsearch data stream mode.
	 * 
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withDataStream() {
		this.dataStream = true;
		return this;
	}
	
	/**
	 * Sets the request cache size in bytes.
	 * 
	 * @param payloadSizeInBytes the cache size (default 5MB)
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withCacheSize(int payloadSizeInBytes) {
		this.cacheSizeBytes = payloadSizeInBytes;
		return this;
	}
	
	/**
	 * Adds a custom HTTP header to all requests.
	 * 
	 * <p>Header names are converted to lowercase for consistency.
	 * 
	 * @param name the header name
	 * @param value the header value
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator addRequestHeader(String name, String value) {
		// Lowercasing uses the default locale. A null name throws NullPointerException.
		this.requestHeaders.put(name.toLowerCase(), value);
		return this;
	}
	
	/**
	 * Adds a custom query parameter to all requests.
	 * 
	 * @param name the parameter name
	 * @param value the parameter value
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator addRequestParameter(String name, String value) {
		// Parameter names keep their case, unlike headers. Re-adding a name replaces the earlier
		// value.
		this.requestParameters.put(name, value);
		return this;
	}
	
	/**
	 * Sets the number of retry attempts for failed requests.
	 * 
	 * @param retries the number of retries (default 3)
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withRetries(int retries) {
		this.retries = retries;
		return this;
	}
	
	/**
	 * Configures SSL using ElasticSearchSslConfiguration.
	 * 
	 * @param sslConfiguration the SSL configuration
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withSSL(ElasticSearchSslConfiguration sslConfiguration) {
		// A null configuration throws NullPointerException here. To clear the context, pass a null
		// SSLContext to the other overload instead.
		return withSSL(sslConfiguration.getSslContext());
	}

	/**
	 * Configures SSL using a custom SSL context.
	 * 
	 * @param sslContext the SSL context
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withSSL(SSLContext sslContext) {
		this.sslContext = sslContext;
		return this;
	}
	
	/**
	 * Disables hostname verification for SSL connections.
	 * 
	 * <p>This is useful for self-signed certificates or development environments.
	 * 
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withNoopHostnameVerifier() {
		return withHostnameVerifier(NoopHostnameVerifier.INSTANCE);
	}

	/**
	 * Sets a custom hostname verifier for SSL connections.
	 * 
	 * @param hostnameVerifier the hostname verifier
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
		return this;
	}
	
	/**
	 * Sets credentials from properties.
	 * 
	 * <p>Uses properties: voltsp.sink.elastic.auth.username and
	 * voltsp.sink.elastic.auth.password
	 * 
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withCredentials() {
		// Credentials are always set by this method, even when the properties resolve to the given
		// fallback values.
		return withCredentials(Property.extractSafe("${voltsp.sink.elastic.auth.username}", ""), Property.extractSafe("${voltsp.sink.elastic.auth.password}", "", true));
	}
	
	/**
	 * Sets username and password for basic authentication.
	 * 
	 * @param username the username
	 * @param password the password
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withCredentials(String username, String password) {
		// Map.entry rejects a null username or password with NullPointerException.
		this.credentials = Map.entry(username, password);
		return this;
	}
	
	/**
	 * Sets a handler for exceptions that occur during indexing.
	 * 
	 * @param exceptionHandler the exception handler
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator withExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}
	
	/**
	 * Returns the configured index name.
	 * 
	 * @return the index name
	 */
	public String getIndexName() {
		return this.indexName;
	}
	
	/**
	 * Returns the configured host name.
	 * 
	 * @return the host name or IP address
	 */
	public String getHost() {
		return this.host;
	}
	
	/**
	 * Returns the configured port number.
	 * 
	 * @return the port number 
	 */
	public int getPort() {
		return this.port;
	}
	
	/**
	 * Returns whether data stream mode is enabled.
	 * 
	 * @return true if data stream mode is enabled
	 */
	public boolean isDataStream() {
		return this.dataStream;
	}
	
	/**
	 * Returns the custom HTTP headers for requests.
	 * 
	 * @return array of configured headers
	 */
	public Header[] getRequestHeaders() {
		// Builds a new array on every call. Its order follows the HashMap and is unspecified.
		return requestHeaders.entrySet().stream().map(e -> new BasicHeader(e.getKey(), e.getValue())).toArray(Header[]::new);
	}
	
	/**
	 * Returns the configured request cache size.
	 * 
	 * @return the cache size in bytes
	 */
	public int getCacheSizeBytes() {
		return this.cacheSizeBytes;
	}
	
	/**
	 * Returns the custom query parameters for requests.
	 * 
	 * @return unmodifiable map of request parameters
	 */
	public Map<String, String> getRequestParameters() {
		// This is a read-only view, so parameters added later are still visible through it.
		return Collections.unmodifiableMap(this.requestParameters);
	}
	
	/**
	 * Returns the configured SSL context, if any.
	 * 
	 * @return the SSL context, or null if not configured
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}
	
	/**
	 * Returns the configured hostname verifier, if any.
	 * 
	 * @return the hostname verifier, or null if not configured
	 */
	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * Returns the configured credentials, if any.
	 * 
	 * @return the username/password pair, or null if not configured
	 */
	public Map.Entry<String, String> getCredentials() {
		return credentials;
	}

	/**
	 * Returns the configured exception handler, if any.
	 * 
	 * @return the exception handler, or null if not configured
	 */
	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	
	/**
	 * Returns the configured number of retry attempts.
	 * 
	 * @return the number of retries
	 */
	public int getRetries() {
		return this.retries;
	}

	/**
	 * Configures the sink from GaldeVo configuration at the specified path.
	 * 
	 * <p>A warning is logged if no configuration exists at the path.
	 * 
	 * @param path the configuration path (e.g., "sink.myelastic")
	 * @return this configurator for fluent chaining
	 */
	public ElasticSearchSinkConfigurator configure(String path) {
		// The warning does not stop configuration. With an empty path, host and port are still
		// reset to "localhost" and 9200.
		if (!getConfiguration().findByPath(path).hasValue()) {
			LOG.warn("No configuration found for path: {}, check your helm configuration", path);
		}
		configureBuilder(path);
		return this;
	}
	
	private void autoConfigureBuilder() {
		// Added before the configuration is read, so a "content-type" entry under request-headers
		// replaces this default.
		addRequestHeader("content-type", "application/json");
		// The default section is applied only if present. Without it, only the field defaults and
		// the content-type header hold.
		if (getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
			configureBuilder(DEFAULT_CONFIG_PATH);
		}
	}

	/**
	 * Host and port fall back to defaults when absent, overwriting earlier withHost/withPort
	 * calls. Index name, cache size and credentials keep their previous values when absent.
	 */
	private void configureBuilder(String path) {
		var configuration = getConfiguration();
		var index = configuration.findByPath(path, "index-name");
		if (index.hasValue()) {
			withIndex(index.asString());
		}
		var host = configuration.findByPath(path, "host");
		if (host.hasValue()) {
			withHost(host.asString());
		} else {
			withHost("localhost");
		}
		var port = configuration.findByPath(path, "port");
		if (port.hasValue()) {
			withPort(port.asInt());
		} else {
			withPort(DEFAULT_ES_PORT);
		}
		// This can only switch data stream mode on. A false or missing value leaves an earlier
		// true in place.
		if (configuration.findByPath(path, "data-stream").asBoolean()) {
			withDataStream();
		}
		var cacheSize = configuration.findByPath(path, "cache-size");
		if (cacheSize.hasValue()) {
			withCacheSize(cacheSize.asInt());
		}
		// Username and password are read only when an "auth" section exists. Otherwise earlier
		// credentials stay unchanged.
		if (configuration.findByPath(path, "auth").hasValue()) {
			withCredentials(
				configuration.findByPath(path, "auth.username").asString(), 
				configuration.findByPath(path, "auth.password").asString()
			);
		}
		// "ssl.ignore" takes precedence: truststore and keystore settings are skipped, and
		// hostname checks are switched off as well.
		if (configuration.findByPath(path, "ssl.ignore").asBoolean()) {
			withSSL(ElasticSearchSslConfiguration.builder().ignoreSslValidation().build());
			withNoopHostnameVerifier();
		}
		else {
			var truststore = configuration.findByPath(path, "ssl.truststore");
			var keystore = configuration.findByPath(path, "ssl.keystore");
			// The SSL context is replaced only when a truststore or keystore is configured.
			// Otherwise any earlier context is kept.
			if (truststore.hasValue() || keystore.hasValue()) {
				var sslConfigBuilder = ElasticSearchSslConfiguration.builder();
				var certFile = configuration.findByPath(path, "ssl.truststore.cert-file");
				// A certificate file takes precedence over "ssl.truststore.file" and its password.
				if (certFile.hasValue()) {
					sslConfigBuilder.withTruststoreFromCrt(certFile.asString());
				} else if (truststore.hasValue()) {
					sslConfigBuilder.withTruststore(configuration.findByPath(path, "ssl.truststore.file").asString(), configuration.findByPath(path, "ssl.truststore.password").asString());
				}
				if (keystore.hasValue()) {
					var keyPasswordConf = configuration.findByPath(path, "ssl.key.password");
					// A missing key password is passed as an empty string.
					sslConfigBuilder.withKeystore(configuration.findByPath(path, "ssl.keystore.file").asString(), configuration.findByPath(path, "ssl.keystore.password").asString(), keyPasswordConf.hasValue() ? keyPasswordConf.asString() : "");
				}
				withSSL(sslConfigBuilder.build());
			}
		}
		var requestHeaders = configuration.findByPath(path, "request-headers");
		if (requestHeaders.hasValue()) {
			// Configured headers go through addRequestHeader, so their names are lowercased and
			// override existing entries.
			requestHeaders.asMap(String.class, String.class).forEach(this::addRequestHeader);
		}
		var requestParameters = configuration.findByPath(path, "request-parameters");
		if (requestParameters.hasValue()) {
			// Entries are merged into the existing parameters, and earlier ones are not cleared.
			requestParameters.asMap(String.class, String.class).forEach(this::addRequestParameter);
		}
	}
	
}
