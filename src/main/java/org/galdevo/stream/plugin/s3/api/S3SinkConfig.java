package org.galdevo.stream.plugin.s3.api;

import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Sink;

/** Configures the S3 Sink */
@Documentation(description =
    """
    The S3 sink writes data to an Amazon S3 bucket or compatible object storage service.
    It uploads incoming byte arrays as objects to the specified bucket and prefix.

    Each object is stored with a unique key generated from the current timestamp and a UUID.
    The content type of the objects can be configured.
    """,
    examples =
    @Documentation.Example(
        language = ConfigurationLanguage.JAVA,
        inline =
            """

              ```java
              stream
                     .withName("Write data to S3")
                     .configureResource("s3-client", S3ResourceConfigBuilder.class, resourceBuilder -> {})
                     .consumeFromSource(source)
                     .terminateWithSink(
                             S3SinkConfigBuilder.builder()
                                     .withBucketName("my-bucket")
                                     .withPrefix("output/")
                                     .withS3ResourceName("s3-client")
                     );
              ```

              This configuration writes data to the "output/" prefix in the "my-bucket" bucket
              with the content type set to "application/json".
              """))
@Sink(implementation = "org.galdevo.stream.plugin.s3.S3Sink", name = "s3")
public record S3SinkConfig(
    @Documentation.Field(description = "The name of the s3 client resource.", required = true)
    String s3ResourceName,
    @Documentation.Field(
        description = "The name of the S3 bucket to write objects to.",
        required = true)
    String bucketName,
    @Documentation.Field(
        description =
            "The prefix to prepend to object keys. This can be used to organize objects in the bucket.")
    String prefix) {}
