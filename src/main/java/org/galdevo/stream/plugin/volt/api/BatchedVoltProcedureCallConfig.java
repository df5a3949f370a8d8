/*
 * Holds the settings for the batched procedure-call emitter registered under the name
 * "galdevo-bulk": the target procedure, the client resource to use, the batch size, the flush
 * interval and an optional exception handler. The annotations attach documentation text and link
 * the emitter name to its implementation class, given by its full name as a string; the record
 * itself runs no checks in its constructor. In this document, instances come from
 * BatchedVoltProcedureCallConfigBuilder.build(). That builder starts from batchSize 100000 and
 * flushInterval 1s, then applies any "emitter.galdevo-bulk" configuration, then any explicit
 * with-calls. It throws IllegalStateException if procedureName or voltClientResourceName is still
 * null at that point. The builder never reads exceptionHandler from configuration, so it stays
 * null unless withExceptionHandler was called.
 */
package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;

import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;

/**
 * Annotation metadata only; the text and examples feed generated documentation and have no effect
 * at runtime.
 */
@VoltSP.Documentation(description = """
        The $emitter$ operator differs from a typical sink in that it enables two-way communication with GaldeVo.
        It sends requests to a GaldeVo procedure and forwards the responses to be processed by subsequent components of the stream.

        The $emitter$ operator processes requests in batches, enabling a high throughput procedure calls with at least once delivery guarantees.

        The $emitter$ operator requires GaldeVoResource to be configured either in yaml or in java, see examples.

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
        """, examples = {
        @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA, inline = """

                ```java
                // if resource is configured in yaml, see resource documentation
                voltStreamBuilder.configureResource("primary-cluster", GaldeVoResourceConfigBuilder.class);
                // or
                voltStreamBuilder.configureResource("primary-cluster",
                         GaldeVoResourceConfigBuilder.class,
                         new Consumer<GaldeVoResourceConfigBuilder>() {
                             @Override
                             public void consume(GaldeVoResourceConfigBuilder configurator) {
                                 configurator
                                   .addToServers("localhost", 12122)
                                   .withClientBuilder(vcb -> builder -> {
                                       builder.withMaxOutstandingTransactions(42000);
                                       builder.withMaxTransactionsPerSecond(23);
                                       builder.withRequestTimeout(Duration.ofSeconds(5));
                                       builder.withAuthBuilder(authBuilder -> authBuilder
                                          .withUsername("admin")
                                          .withPassword("admin123"));
                                       builder.withSslBuilder(sslBuilder -> sslBuilder
                                          .withTrustStoreFile("c:/Users32/trust.me")
                                          .withTrustStorePassword("got2have"));
                                       builder.withRetryBuilder(retryBuilder -> retryBuilder
                                          .withRetries(4)
                                          .withBackoffDelay(Duration.ofSeconds(2))
                                          .withMaxBackoffDelay(Duration.ofSeconds(11)));
                                   })
                             }
                         });

                voltStreamBuilder.terminateWithEmitter(BatchedVoltProcedureCallConfigBuilder.builder()
                    .withVoltClientResourceName("primary-cluster")
                    .withProcedureName("runMe")
                    .withBatchSize(100)
                    .withFlushInterval(10, TimeUnit.SECONDS)
                    .withExceptionHandler(exceptionHandler)
                )
                ```
                """),
        @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML, inline = """

                ```yaml
                resources:
                - name: primary-cluster
                  galdevo-client:
                    servers: localhost:12122
                    client:
                        maxOutstandingTransactions: 42000
                        maxTransactionsPerSecond: 23
                        requestTimeout: PT5S
                        auth:
                            username: admin
                            password: admin123
                        ssl:
                            trustStoreFile: c:/Users32/trust.me
                            trustStorePassword: got2have
                        retry:
                            retries: 4
                            backoffDelay: 2s
                            maxBackoffDelay: 11s
                emitter:
                    galdevo-bulk:
                      voltClientResourceName: primary-cluster
                      procedureName: runMe
                      batchSize: 100
                      flushInterval: 10s
                ```
                """)
})
@VoltSP.Emitter(name = "galdevo-bulk", implementation = "org.galdevo.stream.plugin.volt.BulkVoltProcedureCall")
public record BatchedVoltProcedureCallConfig(
        @VoltSP.Documentation.Field(description = "The name of the stored procedure in GaldeVo to be invoked for bulk operations.",
                required = true)
        String procedureName,
        @VoltSP.Documentation.Field(description = "The name of the volt client resource reference",
                required = true)
        String voltClientResourceName,
        @VoltSP.Documentation.Field(description = "The maximum number of records to include in a single batch before inserting data into GaldeVo. Higher values can improve throughput but will increase memory usage.",
                defaultValue = "100000")
        int batchSize,
        @VoltSP.Documentation.Field(description = "The time interval after which batch is flushed to GaldeVo, even if the desired batch size is not reached.",
                defaultValue = "1s")
        Duration flushInterval,
        @VoltSP.Documentation.Field(description = "A custom exception handler to process errors that occur during the execution of bulk operations.")
        ExceptionHandler exceptionHandler
)
        implements VoltSinkConfig {

    // Returns the procedureName component unchanged, so this method and the generated
    // procedureName() accessor always agree. The record does not reject null here; a null name is
    // stopped earlier, in the builder's build().
    public String remoteProcedureName() {
        // For example, a config built with withProcedureName("runMe") returns "runMe" from both
        // this method and procedureName().
        return procedureName;
    }
}
