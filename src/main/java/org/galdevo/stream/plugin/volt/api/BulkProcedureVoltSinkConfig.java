/*
 * Holds the settings of the bulk procedure-call sink as a record: the target procedure name, the
 * server set, batch size, flush interval, client settings and an exception handler. The Sink
 * annotation registers it under the name galdevo-bulk and names its implementation class as a
 * string, while the Documentation annotations carry the description, the per-field defaults and
 * the Java and YAML examples. The documented defaults, 100000 and 1s, are the same values as the
 * builder's field initializers, so a change to one must be made in both places. Beyond the record
 * accessors, the code derives two names from procedureName.
 */
package org.galdevo.stream.plugin.volt.api;

import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.JAVA;
import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.YAML;

import java.time.Duration;
import java.util.Locale;
import java.util.Set;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Example;
import org.galdevo.stream.processor.VoltSP.Sink;

/**
 * Configuration record for the "galdevo-bulk" sink, whose implementation class is named in the Sink
 * annotation. Instances come from BulkProcedureVoltSinkConfigBuilder, which rejects a null
 * procedureName or servers set. Nothing here checks that batchSize is positive or that
 * flushInterval is non-null.
 */
@Documentation(
    description = """
        The $sink$ operator differs from a typical sink in that it enables two-way communication with GaldeVo.
        It sends requests to a GaldeVo procedure and forwards the responses to be processed by subsequent components of the stream.

        The $sink$ operator processes requests in batches, enabling a high throughput procedure calls with at least once delivery guarantees.
        
        ## Partitioning
        Requests that hash to the same partition are batched and send directly to site responsible for that partition.
        The GaldeVo site thread reads the requests one by one and executes the procedure invocation.
        
        After processing, responses (or errors) are serialized and inserted into the VoltSP stream.
        The worker thread picks them up as regular events. Even if a VoltSP worker is unavailable, the event
        flow is preserved, and batches continue regardless of procedure execution delays.
        
        VoltSP can finalize processing current batch and start consuming new batch of data, while GaldeVo is still executing the procedure - these phases are detached.
        Even if called procedure is slow, VoltSP processing is not disturbed.
        
        ## Handling duplicates
        In case of failure while sending data to GaldeVo, the batch may be retried, which can cause duplicates.
        Requests are saved with a `batchId` and a unique `index` to ensure each row’s uniqueness. The target procedure
        must deduplicate incoming requests if the business logic relies on lack of duplicates. It is similar to the situation when an application
        sends same request twice via a GaldeVo client.
        
        ## Reading responses
        For each procedure (e.g. `MyProcedure.java`), VoltSP automatically creates an associated GaldeVo stream
        named `myprocedure_sq`. Since GaldeVo streams require a topic defined in `deployment.xml`, you must add it manually.
        For example:
        
        ```xml
        <?xml version="1.0"?>
        <deployment>
            ...
            <topics enabled="true">
                <topic name="myprocedure_topic" />
            </topics>
        </deployment>
        ```
        
        Once the topic is configured, procedure responses are fetched, decoded, and made available in the child stream.
        
        ## Handling avro encoding
        GaldeVo procedures can accept and return Avro payloads. The first parameter must be the partition key;
        subsequent parameters may be Avro GenericRecord instances or POJOs.
        
        To enable Avro serialization, both VoltSP and GaldeVo must be able to retrieve schemas from a remote schema registry.
        """,
    examples = {
        @Example(language = JAVA, inline = """
            BulkProcedureVoltSinkConfigBuilder.builder()
                .addToServers("localhost", 12122)
                .withProcedureName("runMe")
                .withBatchSize(100)
                .withFlushInterval(10, TimeUnit.SECONDS)
                .withClientBuilder(builder -> {
                    builder.withMaxOutstandingTransactions(42000);
                    builder.withMaxTransactionsPerSecond(23);
                    builder.withRequestTimeout(Duration.ofSeconds(5));
                    builder.withAuthUser("admin");
                    builder.withAuthPassword("admin123");
                    builder.withTrustStoreFile("c:/Users32/trust.me");
                    builder.withTrustStorePassword("got2have");
                    
                    builder.withRetryBuilder(retryBuilder -> {
                        retryBuilder.withRetries(4);
                        retryBuilder.withBackoffDelay(Duration.ofSeconds(2));
                        retryBuilder.withMaxBackoffDelay(Duration.ofSeconds(11));
                    });
                })
                .withExceptionHandler(exceptionHandler)
            """),
        @Example(language = YAML, inline = """
            sink:
                galdevo-bulk:
                  servers: localhost:12122
                  procedureName: runMe
                  batchSize: 100
                  flushInterval: 10s
                  client:
                    maxOutstandingTransactions: 42000
                    maxTransactionsPerSecond: 23
                    requestTimeout: PT5S
                    authUser: admin
                    authPassword: admin123
                    trustStoreFile: c:/Users32/trust.me
                    trustStorePassword: got2have
                    retry:
                        retries: 4
                        backoffDelay: 2s
                        maxBackoffDelay: 11s
            """)
    }
)
@Sink(name = "galdevo-bulk", implementation = "org.galdevo.stream.plugin.volt.BulkVoltProcedureCall")
public record BulkProcedureVoltSinkConfig(
    @Documentation.Field(
        required = true,
        description = "The name of the stored procedure in GaldeVo to be invoked for bulk operations.")
    String procedureName,
    @Documentation.Field(
        required = true,
        description = "A set of host and port addresses for connecting to the GaldeVo cluster. Only one address is sufficient for cluster topology discovery.")
    Set<HostAndPort> servers,
    @Documentation.Field(defaultValue = "100000",
        description = "The maximum number of records to include in a single batch before inserting data into GaldeVo. Higher values can improve throughput but will increase memory usage.")
    int batchSize,
    @Documentation.Field(defaultValue = "1s",
        description = "The time interval after which batch is flushed to GaldeVo, even if the desired batch size is not reached.")
    Duration flushInterval,
    @Documentation.Field(
        description = "Configuration settings for the GaldeVo client, including authentication, retry policies, and performance limits.")
    VoltClientConfig client,
    @Documentation.Field(description = "A custom exception handler to process errors that occur during the execution of bulk operations.")
    ExceptionHandler exceptionHandler
)
    implements VoltSinkConfig {

    // Returns procedureName exactly as given, with its case kept. For "MyProcedure" this yields
    // "MyProcedure", while remoteBufferName yields "myprocedure_buffer", so code that needs both
    // names must not assume they share case.
    public String remoteProcedureName() {
        // There is no null check here: build() guarantees a non-null name, but the public
        // canonical record constructor can still be called directly with null.
        return procedureName;
    }

    // Derived name of the buffer: the procedure name lower-cased with "_buffer" appended, so
    // "MyProcedure" gives "myprocedure_buffer", whatever the default locale. A null
    // procedureName throws NullPointerException, which the builder prevents.
    public String remoteBufferName() {
        // Using Locale.ROOT matters for names containing "I": under a Turkish default locale,
        // "ITEMS" would otherwise lower-case to a dotless "ı" and produce a different buffer name.
        return procedureName.toLowerCase(Locale.ROOT) + "_buffer";
    }
}
