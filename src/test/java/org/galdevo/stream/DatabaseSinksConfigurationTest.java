/*
 * Checks the configuration of the database sinks, the procedure emitters and the Avro and Kafka
 * helper processors, built both from builder calls and from a configuration map. publish creates
 * an environment with an empty pipeline only so that the map becomes visible to builders created
 * afterwards. Each test therefore publishes before it builds. The error cases publish an empty or
 * faulty map first and then compare the message text, either exactly or by its opening sentence.
 * Values in the map may be strings, numbers, lists, nested maps or functions, and the assertions
 * show how each is converted.
 */
package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.VoltEmitters;
import org.galdevo.stream.api.VoltSinks;
import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.volt.BulkInsertVoltStreamSinkConfigurator;
import org.galdevo.stream.api.volt.BulkProcedureVoltStreamSinkConfigurator;
import org.galdevo.stream.api.volt.BulkVoltProcedureResponseConfigurator;
import org.galdevo.stream.api.volt.BulkVoltProcedureTrigger;
import org.galdevo.stream.api.volt.ProcedureVoltStreamSinkConfigurator;
import org.galdevo.stream.api.volt.VoltBulkOperationType;
import org.galdevo.stream.api.volt.helper.AvroDeserializerConfigBuilder;
import org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfig;
import org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfigBuilder;
import org.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverterConfig;
import org.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverterConfigBuilder;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfig;
import org.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfigBuilder;
import org.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfig;
import org.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfigBuilder;
import org.galdevo.stream.plugin.volt.api.BulkProcedureVoltSinkConfig;
import org.galdevo.stream.plugin.volt.api.BulkProcedureVoltSinkConfigBuilder;
import org.galdevo.stream.plugin.volt.api.VoltClientConfig;
import org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfig;
import org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P8: database sinks, procedure emitters and the Avro/Kafka helper processors, from code and from
 * the configuration map.
 */
class DatabaseSinksConfigurationTest {

    /**
     * Nothing runs in the empty pipeline. The only effect used here is that the map becomes
     * available to builders constructed later in the same test.
     */
    private static void publish(Map<String, Object> configuration) {
        TestVoltEnvironment.get(stream -> {}, configuration);
    }

    /**
     * Compares only the start because these messages continue past their first sentence. The full
     * message is passed along so a mismatch shows it.
     */
    private static void assertMessageStarts(String start, Throwable error) {
        assertTrue(error.getMessage().startsWith(start), error.getMessage());
    }

    @Test
    void bulkInsertSinkInsertsByDefaultAndUpsertsFromTheMap() {
        // Every value is given as a string: "10", "5s" and "upsert" must come back as the int 10,
        // a five-second Duration and the UPSERT constant.
        publish(Map.of("sink", Map.of("galdevo-table", Map.of(
                "voltClientResourceName", "primary",
                "tableName", "orders",
                "operationType", "upsert",
                "batchSize", "10",
                "flushInterval", "5s"))));

        BulkInsertVoltSinkConfig fromMap = new BulkInsertVoltSinkConfigBuilder().build();
        assertEquals("orders", fromMap.tableName());
        assertEquals(VoltBulkOperationType.UPSERT, fromMap.operationType());
        assertEquals(10, fromMap.batchSize());
        assertEquals(Duration.ofSeconds(5), fromMap.flushInterval());

        // No client resource name is set in code, yet "primary" is expected from the map published
        // above. Values set in code are therefore applied on top of the mapped ones.
        BulkInsertVoltSinkConfig fromCode = BulkInsertVoltSinkConfigBuilder.builder()
                .withTableName("events")
                .withOperationType(VoltBulkOperationType.INSERT)
                .withFlushInterval(2, TimeUnit.MINUTES)
                .build();
        assertEquals("primary", fromCode.voltClientResourceName());
        assertEquals(VoltBulkOperationType.INSERT, fromCode.operationType());
        assertEquals(Duration.ofMinutes(2), fromCode.flushInterval());
    }

    @Test
    void bulkInsertSinkNamesAMissingTableABadOperationAndAMissingPath() {
        // The "other" entry has no tableName and an operation type that is not accepted.
        publish(Map.of("other", Map.of("voltClientResourceName", "primary", "operationType", "delete")));

        assertMessageStarts("The configuration org.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfig requires field 'tableName' to be set.",
                assertThrows(IllegalStateException.class, () -> BulkInsertVoltSinkConfigBuilder.builder().withVoltClientResourceName("p").build()));
        // The message names the full path, other.operationType, together with the rejected value.
        assertEquals("The value for 'other.operationType' is invalid: 'delete'",
                assertThrows(IllegalArgumentException.class, () -> BulkInsertVoltSinkConfigBuilder.builder().configure("other")).getMessage());
        assertEquals("No configuration found for path:missing",
                assertThrows(IllegalArgumentException.class, () -> BulkInsertVoltSinkConfigBuilder.builder().configure("missing")).getMessage());
    }

    @Test
    void bulkProcedureSinkReadsServersAndItsClientPart() {
        // servers is a comma-separated string with a space after the comma, flushInterval uses the
        // ISO-8601 form, and the client part nests its own retry map.
        publish(Map.of("sink", Map.of("galdevo-bulk", Map.of(
                "procedureName", "RunMe",
                "servers", "a:1, b:2",
                "flushInterval", "PT10S",
                "client", Map.of(
                        "maxOutstandingTransactions", 42000,
                        "requestTimeout", "PT5S",
                        "authUser", "admin",
                        "trustStorePassword", "got2have",
                        "retry", Map.of("retries", 4, "backoffDelay", "2s")))),
                "other", Map.of("procedureName", "p", "servers", List.of("c:3", " d:4"))));

        // withClientBuilder adjusts the client settings read from the map, adding a maximum of 23
        // transactions per second.
        BulkProcedureVoltSinkConfig fromMap = new BulkProcedureVoltSinkConfigBuilder()
                .withClientBuilder(client -> client.withMaxTransactionsPerSecond(23))
                .build();
        assertEquals(Set.of(HostAndPort.fromParts("a", 1), HostAndPort.fromParts("b", 2)), fromMap.servers());
        assertEquals(Duration.ofSeconds(10), fromMap.flushInterval());
        assertEquals("RunMe", fromMap.remoteProcedureName());
        // The buffer name is derived from the procedure name, lower-cased with a "_buffer" suffix:
        // RunMe becomes runme_buffer.
        assertEquals("runme_buffer", fromMap.remoteBufferName());
        // Expected client settings: 23 from code, then 42000, 5 s, admin and the trust store
        // password from the map, with the unset fields as null. The retry holds 4 retries and a 2
        // s backoff, and its third duration, absent from the map, is expected to be 3 s.
        assertEquals(new VoltClientConfig(23, 42000, Duration.ofSeconds(5), "admin", null, null, "got2have",
                new RetryConfiguration(4, Duration.ofSeconds(2), Duration.ofSeconds(3))), fromMap.client());

        // Servers can also be given as a list. The leading space in " d:4" is trimmed.
        BulkProcedureVoltSinkConfig listed = BulkProcedureVoltSinkConfigBuilder.builder().configure("other").build();
        assertEquals(Set.of(HostAndPort.fromParts("c", 3), HostAndPort.fromParts("d", 4)), listed.servers());

        // withServers(null) empties the set taken from the map, so only the h:5 added afterwards
        // remains.
        BulkProcedureVoltSinkConfig fromCode = BulkProcedureVoltSinkConfigBuilder.builder()
                .withServers(null)
                .addToServers("h", 5)
                .withClientBuilder(client -> client.withRetryConfiguration(RetryConfiguration.builder().withRetries(1).build()))
                .build();
        assertEquals(Set.of(HostAndPort.fromParts("h", 5)), fromCode.servers());
        assertEquals(1, fromCode.client().retry().retries());
    }

    @Test
    void bulkProcedureSinkNamesMissingServersAndANegativeRetryCount() {
        // A retry count below zero, nested under other.client.retry.
        publish(Map.of("other", Map.of("client", Map.of("retry", Map.of("retries", -1)))));

        // The servers check reports with its own wording, unlike the "requires field" messages of
        // the other checks.
        assertEquals("Required field 'servers' is not set",
                assertThrows(IllegalStateException.class, () -> BulkProcedureVoltSinkConfigBuilder.builder().withProcedureName("p").build()).getMessage());
        assertEquals("Number of retires cannot be negative",
                assertThrows(IllegalArgumentException.class, () -> BulkProcedureVoltSinkConfigBuilder.builder().configure("other")).getMessage());
    }

    @Test
    void procedureEmittersFromTheMapAndTheirMissingResource() {
        // batchSize is a number, flushInterval is a bare 250 that is expected to become 250 ms,
        // and asyncCall is the string "false" read as a boolean.
        publish(Map.of("emitter", Map.of(
                "galdevo-bulk", Map.of("procedureName", "Add", "voltClientResourceName", "primary", "batchSize", 5, "flushInterval", 250),
                "galdevo", Map.of("procedureName", "Get", "voltClientResourceName", "primary", "asyncCall", "false"))));

        BatchedVoltProcedureCallConfig batched = new BatchedVoltProcedureCallConfigBuilder().build();
        assertEquals(5, batched.batchSize());
        assertEquals(Duration.ofMillis(250), batched.flushInterval());
        // The map key is procedureName, but the config exposes it as remoteProcedureName.
        assertEquals("Add", batched.remoteProcedureName());
        VoltProcedureCallConfig single = new VoltProcedureCallConfigBuilder().build();
        assertEquals("Get", single.procedureName());
        assertFalse(single.asyncCall());

        // "soon" cannot be read as a duration, so configure fails with a DateTimeParseException.
        publish(Map.of("other", Map.of("flushInterval", "soon")));
        assertMessageStarts("The configuration org.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfig requires field 'voltClientResourceName' to be set.",
                assertThrows(IllegalStateException.class, () -> BatchedVoltProcedureCallConfigBuilder.builder().withProcedureName("p").build()));
        assertMessageStarts("The configuration org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfig requires field 'procedureName' to be set.",
                assertThrows(IllegalStateException.class, () -> VoltProcedureCallConfigBuilder.builder().withVoltClientResourceName("r").build()));
        assertMessageStarts("String cannot be parsed to a Duration: 'soon'.",
                assertThrows(DateTimeParseException.class, () -> BatchedVoltProcedureCallConfigBuilder.builder().configure("other")));
    }

    @Test
    void avroAndKafkaHelperProcessorsFromTheMapWithDefaultsAndMissingFields() {
        // Functions can be stored directly as map values, and the builders must return them
        // unchanged.
        Function<Object, Object> id = record -> "key";
        BiFunction<Object, Map<String, String>, Object> headerKey = (key, headers) -> headers.get("k");
        publish(Map.of("processor", Map.of(
                "avro-deserializer", Map.of("schemaRegistryUrl", "http://r:8081"),
                "avro-to-volt", Map.of("schemaRegistryUrl", "http://r:8081", "keyExtractor", id),
                "kafka-to-volt", Map.of("schemaRegistryUrl", "http://r:8081", "keyExtractor", headerKey))));

        assertEquals("http://r:8081", new AvroDeserializerConfigBuilder().build().schemaRegistryUrl());
        AvroToVoltProcedureParameterSerializerConfig avro = new AvroToVoltProcedureParameterSerializerConfigBuilder().build();
        assertEquals("key", avro.keyExtractor().apply(null));
        KafkaToVoltProcedureParameterConverterConfig kafka = new KafkaToVoltProcedureParameterConverterConfigBuilder().build();
        // The Kafka key extractor receives the header map. The header filter, not set in the map,
        // is expected to pass the headers through unchanged.
        assertEquals("v", kafka.keyExtractor().apply("raw", Map.of("k", "v")));
        assertEquals(Map.of("a", "b"), kafka.headerFilter().apply(Map.of("a", "b")));
        // Clearing the key extractor falls back to one that returns the raw key: "raw" gives
        // "raw".
        KafkaToVoltProcedureParameterConverterConfig defaults = KafkaToVoltProcedureParameterConverterConfigBuilder.builder()
                .withKeyExtractor(null).build();
        assertEquals("raw", defaults.keyExtractor().apply("raw", Map.of()));

        // The empty map leaves the schema registry URL unset for the checks below.
        publish(Map.of());
        assertMessageStarts("The configuration org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfig "
                        + "requires field 'keyExtractor' to be set.",
                assertThrows(IllegalStateException.class, () -> AvroToVoltProcedureParameterSerializerConfigBuilder.builder()
                        .withSchemaRegistryUrl("u").build()));
        assertMessageStarts("The configuration org.galdevo.stream.api.volt.helper.AvroDeserializerConfig requires field 'schemaRegistryUrl' to be set.",
                assertThrows(IllegalStateException.class, () -> AvroDeserializerConfigBuilder.builder().build()));
        assertMessageStarts("The configuration org.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverterConfig "
                        + "requires field 'schemaRegistryUrl' to be set.",
                assertThrows(IllegalStateException.class, () -> KafkaToVoltProcedureParameterConverterConfigBuilder.builder().build()));
    }

    @Test
    void voltSinksAndEmittersConfiguredFromTheMap() {
        // One nested sink.galdevo entry holds separate table, procedure and bulk sections for the
        // VoltSinks factory. The servers string "a:1,,b:2" contains an empty entry, which is
        // expected to be skipped.
        publish(Map.of("sink", Map.of("galdevo", Map.of(
                "table", Map.of("name", "orders", "batchSize", 5, "flushInterval", "2s",
                        "operationType", "upsert", "servers", "a:1,,b:2"),
                "procedure", Map.of("name", "Get", "client", Map.of(
                        "auth", Map.of("username", "admin"),
                        "requestTimeout", "PT3S")),
                "bulk", Map.of("procedure", "Ignored", "maxBatchSize", 7, "flushInterval", 40,
                        "retry", Map.of("retries", 2))))));

        BulkInsertVoltStreamSinkConfigurator table = new VoltSinks().table();
        assertEquals("orders", table.getTableName());
        assertEquals(5, table.getBatchSize());
        assertEquals(Duration.ofSeconds(2), table.getFlushInterval());
        assertTrue(table.getOperationType().isUpsert());
        assertEquals(Set.of(HostAndPort.fromParts("a", 1), HostAndPort.fromParts("b", 2)), table.getHostsAndPorts());

        // The procedure name comes from "name", the user from auth.username, and the timeout from
        // the ISO-8601 requestTimeout.
        ProcedureVoltStreamSinkConfigurator procedure = new VoltSinks().procedureCall();
        assertEquals("Get", procedure.getProcedureName());
        assertEquals("admin", procedure.getAuthUser());
        assertEquals(Duration.ofSeconds(3), procedure.getRequestTimeout());

        // The "Ignored" procedure in the map gives way to the argument "Add". A bare flushInterval
        // of 40 stays 40 here.
        BulkProcedureVoltStreamSinkConfigurator<Object[]> bulk = new VoltSinks().bulkProcedureCall("Add");
        assertEquals("Add", bulk.getRemoteProcedureName());
        assertEquals("add_buffer", bulk.getRemoteBufferName());
        assertEquals(7, bulk.getMaxBatchSize());
        assertEquals(40, bulk.getFlushInterval());
        assertEquals(2, bulk.getClientConfigurator().getRetryConfiguration().retries());

        // The procedure-call emitter builds a response-source configuration for the onEachEvent
        // trigger. Its consumer group is the procedure name plus "-responses".
        BulkVoltProcedureResponseConfigurator<?> responses = (BulkVoltProcedureResponseConfigurator<?>)
                VoltEmitters.procedureCall("Add").createSourceConfigurationFor(BulkVoltProcedureTrigger.onEachEvent);
        assertEquals("Add-responses", responses.configureTopic(Set.of("k:9092")).getGroupId());

        // With the empty map no table name comes from configuration, so withTableName("") is
        // rejected with a NullPointerException.
        publish(Map.of());
        assertEquals("Table name cannot be null",
                assertThrows(NullPointerException.class, () -> new VoltSinks().table().withTableName("").getTableName()).getMessage());
    }
}
