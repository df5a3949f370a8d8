package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;

import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.volt.VoltBulkOperationType;
import org.galdevo.stream.processor.VoltSP;

/**
 * Documentation metadata for the "galdevo-table" sink.
 */
@VoltSP.Documentation(description = """
        This sink is suitable for efficiently inserting large volumes of data into GaldeVo.

        The $sink$ sink is used to insert data into a GaldeVo table in batches. It supports configurations such
        as batch size, flush interval, table name, and the type of bulk operation (`INSERT` or `UPSERT`).

        The $sink$ operator requires GaldeVoResource to be configured either in yaml or in java, see examples.
        """, configurations = {
        @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code = """
                // if resource is configured in yaml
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

                voltStreamBuilder.terminateWithSink(BulkInsertVoltSinkConfigBuilder.builder()
                   .withVoltClientResourceName("primary-cluster")
                   .withTableName("my_table")
                   .withBatchSize(100000)
                   .withFlushInterval(Duration.ofSeconds(5))
                   .withOperationType(VoltBulkOperationType.INSERT)
                )
                """),
        @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code = """
                resources:
                - name: primary-cluster
                  galdevo-client:
                    servers: localhost:12122
                    client:
                      maxTransactionsPerSecond: 3000
                      maxOutstandingTransactions: 3000
                      requestTimeout: PT10S
                      auth:
                        user: Admin
                        password: <password>
                      trustStore:
                        file: file.pem
                        password: got2have

                sink:
                   galdevo-table:
                       voltClientResourceName: primary-cluster
                       tableName: "my_table"
                       batchSize: 100000
                       flushInterval: 5000
                       operationType: "INSERT"
                """)
})
@VoltSP.Sink(name = "galdevo-table", implementation = "org.galdevo.stream.plugin.volt.BulkInsertStreamSink")
public record BulkInsertVoltSinkConfig(
        @VoltSP.Documentation.Field(description = "The name of the volt client resource reference",
                required = true)
        String voltClientResourceName,
        @VoltSP.Documentation.Field(description = "The name of the GaldeVo table where data will be inserted.",
                required = true)
        String tableName,
        @VoltSP.Documentation.Field(description = "The type of bulk operation to perform, either INSERT or UPSERT. INSERT adds new records, while UPSERT updates existing records or inserts new ones.",
                defaultValue = "INSERT")
        VoltBulkOperationType operationType,
        @VoltSP.Documentation.Field(description = "The maximum number of records to include in a single batch for insertion. Larger batches can improve performance but require more memory.",
                defaultValue = "100000")
        int batchSize,
        @VoltSP.Documentation.Field(description = "The maximum time to wait for the desired batch size before forcing a data flush to GaldeVo.",
                defaultValue = "1s")
        Duration flushInterval,
        @VoltSP.Documentation.Field(description = "A custom exception handler to manage errors encountered during data insertion.")
        ExceptionHandler exceptionHandler
)
        implements VoltSinkConfig {
}
