/*
 * Checks that the Elasticsearch sink configurator can be filled from a configuration map or from
 * builder calls, and that the older configurator reads a map with other key names. Each test first
 * registers its map through TestVoltEnvironment.get, and builders created afterwards read from it.
 * They read either from the sink.elastic path or from a path passed to configure. A missing
 * required value fails at build with IllegalStateException, and an absent path fails at configure
 * with IllegalArgumentException.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfigurator;
import org.galdevo.stream.plugin.elastic.api.ElasticSearchSinkConfiguratorBuilder;
import org.galdevo.stream.security.api.Credentials;
import org.junit.jupiter.api.Test;

/**
 * P2: Elasticsearch sink configuration, from code and from the configuration map.
 */
class ElasticsearchConfigurationTest {

    @Test
    void sinkFromCodeAndFromTheMap() {
        // The empty stream lambda only serves to register the map. The nested keys sink and
        // elastic form the path that the no-argument builder reads. Durations come as strings, so
        // "1s" becomes one second, and the auth and ssl sub-maps become optional parts.
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("elastic", Map.of(
                "address", "es:9300",
                "indexName", "logs",
                "dataStream", true,
                "retry", Map.of("retries", 1, "backoffDelay", "1s"),
                "auth", Map.of("username", "elastic", "password", "pw"),
                "ssl", Map.of("trustStoreFile", "/ca.pem", "insecure", true),
                "requestParameters", Map.of("refresh", "true")))));

        // The plain constructor reads the sink.elastic entry. The address string "es:9300" is
        // split into host and port, and auth and ssl come back as present Optionals.
        ElasticSearchSinkConfigurator fromMap = new ElasticSearchSinkConfiguratorBuilder().build();
        assertEquals(HostAndPort.fromParts("es", 9300), fromMap.address());
        assertEquals("logs", fromMap.indexName());
        assertTrue(fromMap.dataStream());
        assertEquals(1, fromMap.retry().retries());
        assertEquals(Duration.ofSeconds(1), fromMap.retry().backoffDelay());
        assertEquals(new Credentials("elastic", "pw"), fromMap.auth().orElseThrow());
        assertEquals(Path.of("/ca.pem"), fromMap.ssl().orElseThrow().trustStoreFile());
        assertEquals(Map.of("refresh", "true"), fromMap.requestParameters());

        // Values set in code win: retries become 7 instead of the map's 1. Fields the code leaves
        // unset still match the map, so the address keeps port 9300 and the credentials keep
        // password "pw" next to username "u".
        ElasticSearchSinkConfigurator fromCode = ElasticSearchSinkConfiguratorBuilder.builder()
                .withAddressHost("local")
                .withIndexName("metrics")
                .withRetryBuilder(retry -> retry.withRetries(7))
                .withAuthBuilder(auth -> auth.withUsername("u"))
                .build();
        assertEquals("local:9300", fromCode.address().toString());
        assertEquals(7, fromCode.retry().retries());
        assertEquals(new Credentials("u", "pw"), fromCode.auth().orElseThrow());
    }

    @Test
    void aPemCaCertificateIsTheTrustStore() {
        // The key trustStoreFileCa, holding a PEM CA path, lands in the same trustStoreFile field
        // as the plain key.
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("elastic", Map.of(
                "indexName", "logs", "ssl", Map.of("trustStoreFileCa", "/etc/es/ca.pem")))));

        assertEquals(Path.of("/etc/es/ca.pem"), new ElasticSearchSinkConfiguratorBuilder().build().ssl().orElseThrow().trustStoreFile());
    }

    @Test
    void jsonContentTypeIsAddedUnlessTheContentTypeHeaderIsSet() {
        TestVoltEnvironment.get(stream -> {}, Map.of());
        // The keys "type" and "content" only resemble Content-Type, so the build still adds the
        // JSON content type.
        Map<String, String> similarKeys = new HashMap<>(Map.of("type", "doc", "content", "x"));
        ElasticSearchSinkConfigurator added = ElasticSearchSinkConfiguratorBuilder.builder()
                .withIndexName("i").withRequestHeaders(similarKeys).build();
        assertEquals("application/json", added.requestHeaders().get("Content-Type"));

        // The header check ignores case. "CONTENT-TYPE" counts as set, so no second Content-Type
        // entry is added and the map holds only the one given.
        ElasticSearchSinkConfigurator own = ElasticSearchSinkConfiguratorBuilder.builder()
                .withIndexName("i").addRequestHeadersEntry("CONTENT-TYPE", "application/x-ndjson").build();
        assertEquals(Map.of("CONTENT-TYPE", "application/x-ndjson"), own.requestHeaders());
    }

    @Test
    void missingIndexAndAddressWithoutPortFail() {
        // The map has no sink.elastic entry, so builder() alone finds no index name. The "other"
        // path has an address without a port.
        TestVoltEnvironment.get(stream -> {}, Map.of("other", Map.of("address", "es", "indexName", "i")));

        IllegalStateException noIndex = assertThrows(IllegalStateException.class,
                () -> ElasticSearchSinkConfiguratorBuilder.builder().build());
        assertTrue(noIndex.getMessage().startsWith("The configuration org.galdevo.stream.plugin.elastic.api."
                + "ElasticSearchSinkConfigurator requires field 'indexName' to be set."), noIndex.getMessage());
        // configure("other") supplies indexName, so the failure moves to the address "es", which
        // has no port.
        IllegalStateException noPort = assertThrows(IllegalStateException.class,
                () -> ElasticSearchSinkConfiguratorBuilder.builder().configure("other").build());
        assertTrue(noPort.getMessage().contains("Required field 'address' is missing port value."));
        // A path absent from the map fails in configure itself, before build is reached.
        assertThrows(IllegalArgumentException.class, () -> ElasticSearchSinkConfiguratorBuilder.builder().configure("none"));
    }

    @Test
    void olderSinkConfiguratorTakesTheMap() {
        // The older configurator reads kebab-case keys and takes host and port as separate
        // entries.
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("elastic", Map.of(
                "index-name", "logs",
                "host", "es",
                "port", 9201,
                "cache-size", 1024,
                "auth", Map.of("username", "u", "password", "p"),
                "request-headers", Map.of("X-Trace", "1"),
                "request-parameters", Map.of("refresh", "true")))));

        // aSink takes its values from the map; withRetries then sets retries to 5 in code, since
        // the map gives none.
        var sink = org.galdevo.stream.api.elastic.ElasticSearchSinkConfigurator.aSink().withRetries(5);
        assertEquals("logs", sink.getIndexName());
        assertEquals("es", sink.getHost());
        assertEquals(9201, sink.getPort());
        assertEquals(1024, sink.getCacheSizeBytes());
        // dataStream is absent from this map and reads as false.
        assertFalse(sink.isDataStream());
        assertEquals(Map.entry("u", "p"), sink.getCredentials());
        // Header names come back lower-cased, so "X-Trace" becomes "x-trace", and a content-type
        // of application/json is added. toMap would throw if two headers had the same name.
        assertEquals(Map.of("content-type", "application/json", "x-trace", "1"), Arrays.stream(sink.getRequestHeaders())
                .collect(java.util.stream.Collectors.toMap(Header::getName, Header::getValue)));
        assertEquals(Map.of("refresh", "true"), sink.getRequestParameters());
        assertEquals(5, sink.getRetries());
    }
}
