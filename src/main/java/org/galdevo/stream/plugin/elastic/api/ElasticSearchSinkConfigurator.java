/*
 * Immutable settings for the Elasticsearch sink, filled in by
 * ElasticSearchSinkConfiguratorBuilder.build(). The annotations carry the user documentation and
 * register the sink under the name elastic with its implementation class. The compact constructor
 * makes sure every instance has a Content-Type request header, adding a JSON default into the
 * given header map when none is present. Optional auth and ssl stay empty when no credentials or
 * transport security were configured.
 */
package org.galdevo.stream.plugin.elastic.api;

import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.security.api.Credentials;
import org.galdevo.stream.security.api.SslConfig;

/**
 * The description and configuration samples here are documentation data; the JAVA and YAML samples
 * show the same settings, once through the builder and once through the sink.elastic configuration
 * section.
 */
@VoltSP.Documentation(
    description = "The $sink$ sink is used to send data to an Elasticsearch cluster. It supports version 7 and 8 and uses\n"
        + " official [low-level client](https://www.elastic.co/guide/en/elasticsearch/client/java-api-client/current/java-rest-low.html){target=\"_blank\"}\n"
        + " with features such as:\n\n"
        + "- load balancing across all available nodes\n"
        + "- failover in case of node failures\n"
        + "- persistent connections\n"
        + "- SSL/TLS\n"
        + "- bulk mode\n\n"
        + "When the CA certificate is available as a PEM-encoded file, set `sink.elastic.ssl.trustStoreFileCa` in the configuration.\n"
        + "Note that `trustStoreFileCa` cannot be used together with `trustStoreFile`. They are mutually exclusive.\n",
    configurations = {
        @VoltSP.Documentation.Configuration(
            language = VoltSP.ConfigurationLanguage.JAVA,
            code = "ElasticSearchSinkConfiguratorBuilder.builder()\n"
                + "     .withAddress(\"elasticsearch.example.com\", 9200)\n"
                + "     .withIndexName(\"my-index\")\n"
                + "     .withAuthBuilder(builder ->\n"
                + "         builder.withUsername(\"username\")\n"
                + "                .withPassword(\"password\"))\n"
                + "     .withSslBuilder(builder ->\n"
                + "         builder.withTrustStoreFile(\"/path/to/truststore.jks\")\n"
                + "                .withTrustStorePassword(\"truststore-password\")\n"
                + "                .withKeyStoreFile(\"/path/to/keystore.jks\")\n"
                + "                .withKeyStorePassword(\"keystore-password\")\n"
                + "                .withKeyPassword(\"key-password\"))\n"
                + "     .addRequestHeadersEntry(\"Content-Type\", \"application/json\")\n"
                + "     .addRequestParametersEntry(\"refresh\", \"true\")\n"
        ),
        @VoltSP.Documentation.Configuration(
            language = VoltSP.ConfigurationLanguage.YAML,
            code = "sink:\n"
                + "   elastic:\n"
                + "     address: \"elasticsearch.example.com:9200\"\n"
                + "     indexName: \"my-index\"\n"
                + "     auth:\n"
                + "       username: \"user\"\n"
                + "       password: \"password\"\n"
                + "     ssl:\n"
                + "       trustStoreFile: \"/path/to/truststore.jks\"\n"
                + "       trustStorePassword: \"truststore-password\"\n"
                + "       keyStoreFile: \"/path/to/keystore.jks\"\n"
                + "       keyStorePassword: \"keystore-password\"\n"
                + "       keyPassword: \"key-password\"\n"
                + "     requestHeaders:\n"
                + "       Content-Type: \"application/json\"\n"
                + "     requestParameters:\n"
                + "       timeout: \"1m\"\n"
        )
    }
)
@VoltSP.Sink(
    name = "elastic",
    implementation = "org.galdevo.stream.plugin.elastic.ElasticSearchSink"
)
public record ElasticSearchSinkConfigurator(
    @VoltSP.Documentation.Field(
        description = "Elasticsearch index name.",
        required = true
    )
    String indexName,

    @VoltSP.Documentation.Field(
        description = "Elasticsearch address [host:port].",
        defaultValue = "localhost:9200",
        required = true
    )
    HostAndPort address,

    @VoltSP.Documentation.Field(
        description = "Size of the request content size sent to Elasticsearch for bulk operations.",
        defaultValue = "5242880"
    )
    int cacheSizeBytes,

    @VoltSP.Documentation.Field(
        description = "In data stream mode, documents are indexed into a backing index managed by the data stream.\n"
            + "Each document must include a `@timestamp` field, which is mapped as a `date` or `date_nanos` field type.\n"
            + "Indexing operations are the primary workload, with only occasional updates or deletions.\n"
            + "Documents are typically indexed without specifying an `_id`; however, if an `_id` is provided,\n"
            + "the system assumes first-write-wins behavior, meaning existing documents with the same ID\n"
            + "may be silently overwritten.\n",
        defaultValue = "false" 
    )
    boolean dataStream,

    @VoltSP.Documentation.Field(
        description = "Defines the retry policy, including the number of attempts and\n"
            + "backoff delays between retries after request failures."
    )
    RetryConfiguration retry,

    @VoltSP.Documentation.Field(
        description = "Elasticsearch authentication."
    )
    Optional<Credentials> auth,

    @VoltSP.Documentation.Field(
        description = "Secure transport configuration."
    )
    Optional<SslConfig> ssl,

    @VoltSP.Documentation.Field(
        description = "Custom exception handler enabling interception of all errors related to this source."
    )
    ExceptionHandler exceptionHandler,

    @VoltSP.Documentation.Field(
        description = "Extra Elasticsearch client request headers."
    )
    Map<String, String> requestHeaders,

    @VoltSP.Documentation.Field(
        description = "Elasticsearch client request parameters."
    )
    Map<String, String> requestParameters
) {

  // Same port as the localhost:9200 address that the builder sets by default.
  public final static int DEFAULT_ES_PORT = 9200;

  // Runs before the fields are assigned and compares header names ignoring case, so a caller's
  // content-type header is kept as given and no second entry is added. requestHeaders must be
  // non-null and modifiable: keySet() on null throws NullPointerException, and put on an
  // unmodifiable map throws UnsupportedOperationException.
  public ElasticSearchSinkConfigurator {
    // Keys are lowercased before the test, so "CONTENT-TYPE" counts; only that key does.
    final boolean hasContentType = requestHeaders.keySet().stream().map(String::toLowerCase)
        .anyMatch("content-type"::equals);
    if (!hasContentType) {
      // The entry goes into the map object that was passed in, not a copy, so the builder's own
      // map gains it too; for example, headers {Accept=text/plain} end up as {Accept=text/plain,
      // Content-Type=application/json}.
      requestHeaders.put("Content-Type", "application/json");
    }
  }
}
