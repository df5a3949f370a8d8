/*
 * Fluent, mutable builder that gathers Elasticsearch sink settings and turns them into an
 * ElasticSearchSinkConfigurator. The constructor sets defaults and then applies the sink.elastic
 * configuration section if one exists. configure(path) can later apply another section, and the
 * with and add methods change single values, each call overwriting what came before. Retry, auth
 * and ssl settings are held in nested builders that are built only inside build(), which also
 * checks the required index name and address.
 */
package org.galdevo.stream.plugin.elastic.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfigurationBuilder;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.security.api.CredentialsBuilder;
import org.galdevo.stream.security.api.SslConfigBuilder;

public final class ElasticSearchSinkConfiguratorBuilder implements
    VoltStreamSinkConfigurator<ElasticRequest> {

  /**
   * Default configuration section read by the constructor; nested sections are found by appending
   * a dotted key, as in sink.elastic.retry.
   */
  public final static String CONFIG_PATH = "sink.elastic";
  /**
   * Elasticsearch index name.
   */
  private String indexName;
  /**
   * Elasticsearch address [host:port].
   */
  private HostAndPort address;
  /**
   * Size of the request content size sent to Elasticsearch for bulk operations.
   */
  private int cacheSizeBytes;
  /**
   * In data stream mode, documents are indexed into a backing index managed by the data stream.
   * Each document must include a `@timestamp` field, which is mapped as a `date` or `date_nanos`
   * field type. Indexing operations are the primary workload, with only occasional updates or
   * deletions. Documents are typically indexed without specifying an `_id`; however, if an `_id` is
   * provided, the system assumes first-write-wins behavior, meaning existing documents with the same
   * ID may be silently overwritten.
   */
  private boolean dataStream;
  /**
   * Defines the retry policy, including the number of attempts and backoff delays between retries
   * after request failures.
   */
  private RetryConfigurationBuilder retry;
  /**
   * Elasticsearch authentication.
   */
  private CredentialsBuilder auth;
  /**
   * Secure transport configuration.
   */
  private SslConfigBuilder ssl;
  /**
   * Custom exception handler enabling interception of all errors related to this source.
   */
  private ExceptionHandler exceptionHandler;
  /**
   * Extra Elasticsearch client request headers.
   */
  private Map<String, String> requestHeaders;
  /**
   * Elasticsearch client request parameters.
   */
  private Map<String, String> requestParameters;

  /**
   * Defaults are assigned before autoConfigureBuilder runs so that configuration values overwrite
   * them rather than the reverse; auth and ssl stay null until requested, which build() turns into
   * empty Optionals.
   */
  public ElasticSearchSinkConfiguratorBuilder() {
    this.address = HostAndPort.fromString("localhost:9200");
    this.cacheSizeBytes = 5242880;
    this.dataStream = false;
    this.retry = RetryConfigurationBuilder.builder();
    this.requestHeaders = new HashMap<>();
    this.requestParameters = new HashMap<>();
    autoConfigureBuilder();
  }

  /**
   * Fails with IllegalArgumentException when the section is absent instead of silently keeping the
   * current values; otherwise only the keys present under path replace fields, on top of defaults
   * and any earlier configuration.
   */
  public ElasticSearchSinkConfiguratorBuilder configure(String path) {
    if (!getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    this.configureBuilder(getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    // The null check lets the builder be created when getConfiguration() returns null, in which
    // case only the constructor defaults apply.
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      this.configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * The checks run in order: index name set, address set, port present, host not blank. For
   * example, withAddressPort(9300) on a null address yields an empty host with port 9300, which
   * passes the port check and then fails the host check.
   */
  public ElasticSearchSinkConfigurator build() {
    if (indexName == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfigurator requires field 'indexName' to be set.\n"
          + "Please set the correct value using\n"
          + "\torg.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfiguratorBuilder.builder()\n"
          + "\t\t.withIndexName(VALUE);");
    }
    if (address == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfigurator requires field 'address' to be set.\n"
          + "Please set the correct value using\n"
          + "\torg.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfiguratorBuilder.builder()\n"
          + "\t\t.withAddress(VALUE);");
    }
    if (!address.hasPort()) {
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfigurator requires field 'address' to be valid.\n"
          + "Required field 'address' is missing port value.\n"
          + "Please validate set value at\n"
          + "\torg.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfiguratorBuilder.builder()");
    }
    if (address.host().isBlank()) {
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfigurator requires field 'address' to be valid.\n"
          + "Required field 'address' is missing host value.\n"
          + "Please validate set value at\n"
          + "\torg.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfiguratorBuilder.builder()");
    }
    // retry is non-null from construction onward, so a retry configuration is built every time.
    // The same requestHeaders map is handed over, so the record's Content-Type default lands in
    // this builder's map as well.
    return new ElasticSearchSinkConfigurator(
        indexName,
        address,
        cacheSizeBytes,
        dataStream,
        retry.build(),
        auth == null ? Optional.empty() : Optional.of(auth.build()),
        ssl == null ? Optional.empty() : Optional.of(ssl.build()),
        exceptionHandler,
        requestHeaders,
        requestParameters
    );
  }

  public ElasticSearchSinkConfiguratorBuilder withIndexName(String indexName) {
    this.indexName = indexName;
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withAddress(String host, int port) {
    this.address = HostAndPort.fromParts(host, port);
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withAddressString(String hostAndPortString) {
    this.address = HostAndPort.fromString(hostAndPortString);
    return this;
  }

  /**
   * Keeps an existing port: starting from the default localhost:9200, withAddressHost("es1") gives
   * es1:9200. When there is no port to keep, the argument goes through HostAndPort.fromString, the
   * same path as withAddressString.
   */
  public ElasticSearchSinkConfiguratorBuilder withAddressHost(String host) {
    if (this.address != null && this.address.hasPort()) {
      this.address = HostAndPort.fromParts(host, this.address.port());
    }
    else {
      this.address = HostAndPort.fromString(host);
    }
    return this;
  }

  /**
   * Keeps an existing host; with no address yet the host is empty, so build() rejects it until a
   * host is set.
   */
  public ElasticSearchSinkConfiguratorBuilder withAddressPort(int port) {
    if (this.address != null) {
      this.address = HostAndPort.fromParts(this.address.host(), port);
    }
    else {
      this.address = HostAndPort.fromParts("", port);
    }
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withAddress(HostAndPort address) {
    this.address = address;
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withCacheSizeBytes(int cacheSizeBytes) {
    this.cacheSizeBytes = cacheSizeBytes;
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withDataStream(boolean dataStream) {
    this.dataStream = dataStream;
    return this;
  }

  /**
   * Edits the single retry builder created in the constructor, so several calls accumulate on the
   * same settings.
   */
  public ElasticSearchSinkConfiguratorBuilder withRetryBuilder(
      Consumer<RetryConfigurationBuilder> configurer) {
    configurer.accept(retry);
    return this;
  }

  /**
   * Creates the credentials builder on first use and reuses it afterwards; once it exists, build()
   * returns a present auth Optional.
   */
  public ElasticSearchSinkConfiguratorBuilder withAuthBuilder(Consumer<CredentialsBuilder> configurer) {
    if (this.auth == null) {
      this.auth = CredentialsBuilder.builder();
    }
    configurer.accept(auth);
    return this;
  }

  /**
   * Same lazy creation as withAuthBuilder; once the ssl builder exists, build() returns a present
   * ssl Optional.
   */
  public ElasticSearchSinkConfiguratorBuilder withSslBuilder(Consumer<SslConfigBuilder> configurer) {
    if (this.ssl == null) {
      this.ssl = SslConfigBuilder.builder();
    }
    configurer.accept(ssl);
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
    return this;
  }

  /**
   * Copies the given entries into a new HashMap, replacing all current headers; later add calls
   * change the copy, not the caller's map.
   */
  public ElasticSearchSinkConfiguratorBuilder withRequestHeadersEntries(Map<String, String> entries) {
    this.requestHeaders = new HashMap<>(entries);
    return this;
  }

  /**
   * Recreates the map when withRequestHeaders(null) left it null, so entries can still be added.
   */
  public ElasticSearchSinkConfiguratorBuilder addRequestHeadersEntry(String key, String value) {
    if (this.requestHeaders == null) {
      this.requestHeaders = new HashMap<>();
    }
    this.requestHeaders.put(key, value);
    return this;
  }

  /**
   * Stores the caller's map itself without copying it; the map must be non-null and modifiable by
   * build time, because the record adds a Content-Type entry to it.
   */
  public ElasticSearchSinkConfiguratorBuilder withRequestHeaders(Map<String, String> requestHeaders) {
    this.requestHeaders = requestHeaders;
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder withRequestParametersEntries(Map<String, String> entries) {
    this.requestParameters = new HashMap<>(entries);
    return this;
  }

  public ElasticSearchSinkConfiguratorBuilder addRequestParametersEntry(String key, String value) {
    if (this.requestParameters == null) {
      this.requestParameters = new HashMap<>();
    }
    this.requestParameters.put(key, value);
    return this;
  }

  /**
   * Stores the given map itself, unlike withRequestParametersEntries, which copies it.
   */
  public ElasticSearchSinkConfiguratorBuilder withRequestParameters(Map<String, String> requestParameters) {
    this.requestParameters = requestParameters;
    return this;
  }

  /**
   * Matches value against the constant names ignoring case, so "abc" matches a constant named ABC;
   * path is used only in the error message when nothing matches.
   */
  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }

  /**
   * Each key is looked up under path and applied only when it has a value, so absent keys leave
   * current fields untouched; the nested retry, auth and ssl builders read their own sub-sections,
   * for example sink.elastic.retry.
   */
  public void configureBuilder(Configuration configuration, String path) {
    Configuration.ConfigurationPart indexNamePart = configuration.findByPath(path, "indexName");
    if (indexNamePart.hasValue()) {
      this.indexName = indexNamePart.asString();
    }
    Configuration.ConfigurationPart addressPart = configuration.findByPath(path, "address");
    if (addressPart.hasValue()) {
      this.address = HostAndPort.fromString(addressPart.asString());
    }
    Configuration.ConfigurationPart cacheSizeBytesPart = configuration.findByPath(path, "cacheSizeBytes");
    if (cacheSizeBytesPart.hasValue()) {
      this.cacheSizeBytes = cacheSizeBytesPart.asInt();
    }
    Configuration.ConfigurationPart dataStreamPart = configuration.findByPath(path, "dataStream");
    if (dataStreamPart.hasValue()) {
      this.dataStream = dataStreamPart.asBoolean();
    }
    Configuration.ConfigurationPart retryPart =
        configuration.findByPath(path, "retry");
    if (retryPart.hasValue()) {

      // The retry builder's configureBuilder returns itself, so this assignment keeps the same
      // instance that withRetryBuilder edits.
      this.retry = this.retry.configureBuilder(configuration, path + ".retry");
    }
    Configuration.ConfigurationPart authPart =
        configuration.findByPath(path, "auth");
    if (authPart.hasValue()) {
      // The nested builder is created only when the auth section has a value, so a configuration
      // without auth leaves auth empty in the result.
      if (this.auth == null) {
        this.auth = CredentialsBuilder.builder();
      }

      this.auth = this.auth.configureBuilder(configuration, path + ".auth");
    }
    Configuration.ConfigurationPart sslPart =
        configuration.findByPath(path, "ssl");
    if (sslPart.hasValue()) {
      if (this.ssl == null) {
        this.ssl = SslConfigBuilder.builder();
      }

      this.ssl = this.ssl.configureBuilder(configuration, path + ".ssl");
      // A PEM-encoded CA certificate is the trust store file.
      Configuration.ConfigurationPart caPart = configuration.findByPath(path, "ssl", "trustStoreFileCa");
      // This is read after ssl.configureBuilder, so when both trustStoreFile and trustStoreFileCa
      // are set, the CA file is the one kept.
      if (caPart.hasValue()) {
        this.ssl = this.ssl.withTrustStoreFile(caPart.asString());
      }
    }
    Configuration.ConfigurationPart requestHeadersPart = configuration.findByPath(path, "requestHeaders");
    if (requestHeadersPart.hasValue()) {
      // The configured map replaces all headers set earlier, and it is copied into a HashMap so it
      // stays modifiable for the Content-Type entry the record may add.
      this.requestHeaders = new HashMap<>(requestHeadersPart.asMap(String.class, String.class));
    }
    Configuration.ConfigurationPart requestParametersPart = configuration.findByPath(path, "requestParameters");
    if (requestParametersPart.hasValue()) {
      // Same rule as the headers: the configured map replaces earlier parameters and is copied
      // into a modifiable HashMap.
      this.requestParameters = new HashMap<>(requestParametersPart.asMap(String.class, String.class));
    }
  }

  public static ElasticSearchSinkConfiguratorBuilder builder() {
    return new ElasticSearchSinkConfiguratorBuilder();
  }
}
