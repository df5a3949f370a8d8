/*
 * Record of settings for the S3 sink, normally produced by S3SinkConfigBuilder rather than
 * constructed directly. The record applies no defaults itself: region and contentType get their
 * documented defaults only from the builder's field initializers. credentials is an empty Optional
 * when no credentials block was set, which the documentation ties to the AWS default provider
 * chain. Components are positional, so the builder's build() must pass them in exactly this order,
 * with endpoint before credentials; the source record orders those two the other way round.
 */
package org.galdevo.stream.plugin.s3;

import java.util.Optional;

import org.galdevo.stream.plugin.aws.AWSCredentialsConfig;
import org.galdevo.stream.processor.VoltSP;

/**
 * The Sink annotation registers this config under the name "s3" and names its implementation only
 * as a string, so moving or renaming that class needs this string changed too, since the compiler
 * does not check it. The Documentation text, including the defaultValue strings on the fields, is
 * separate data, so changing a default in the builder leaves it as it was. The YAML example's
 * sink/s3 nesting matches the builder's CONFIG_PATH, the subtree the builder loads when
 * constructed.
 */
@VoltSP.Sink(
        name = "s3",
        implementation = "org.galdevo.stream.plugin.s3.S3Sink"
)
@VoltSP.Documentation(
        description = """
                The S3 sink writes data to an Amazon S3 bucket or compatible object storage service.
                It uploads incoming byte arrays as objects to the specified bucket and prefix.

                Each object is stored with a unique key generated from the current timestamp and a UUID.
                The content type of the objects can be configured.
                """,
        configurations = {
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.JAVA,
                        code = """
                                S3SinkConfigBuilder.builder()
                                     .withBucketName("my-bucket")
                                     .withPrefix("output/")
                                     .withRegion("us-east-1")
                                     .withContentType("application/json")
                                """
                ),
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.YAML,
                        code = """
                                sink:
                                  s3:
                                    bucketName: "my-bucket"
                                    prefix: "output/"
                                    region: "us-east-1"
                                    contentType: "application/json"
                                """
                )
        },
        examples = {
                @VoltSP.Documentation.Example(
                        language = VoltSP.ConfigurationLanguage.JAVA,
                        inline = """

                                ```java
                                stream
                                       .withName("Write data to S3")
                                       .consumeFromSource(source)
                                       .processWith(data -> data.toString().getBytes(StandardCharsets.UTF_8))
                                       .terminateWithSink(
                                               S3SinkConfigBuilder.builder()
                                                       .withBucketName("my-bucket")
                                                       .withPrefix("output/")
                                                       .withRegion("us-east-1")
                                                       .withCredentialsBuilder(credentials ->
                                                           credentials
                                                           .withAccessKey("your-access-key")
                                                           .withSecretKey("your-secret-key")
                                                       )
                                                       .withContentType("application/json")
                                       );
                                ```

                                This configuration writes data to the "output/" prefix in the "my-bucket" bucket
                                with the content type set to "application/json".
                                """
                )
        }
)
public record S3SinkConfig(
        @VoltSP.Documentation.Field(
                description = "The name of the S3 bucket to write objects to.",
                required = true
        )
        String bucketName,

        @VoltSP.Documentation.Field(
                description = "The prefix to prepend to object keys. This can be used to organize objects in the bucket."
        )
        String prefix,

        @VoltSP.Documentation.Field(
                description = "The AWS region where the bucket is located (e.g., us-east-1, eu-west-1).",
                defaultValue = "us-east-1"
        )
        String region,

        @VoltSP.Documentation.Field(
                description = "Custom endpoint URL for connecting to S3-compatible storage services other than AWS."
        )
        String endpoint,

        @VoltSP.Documentation.Field(
                description = """
                        VoltSP supports following ways of retrieving authentication credentials:
                        - Using access key and secret key. This is the most basic way of authentication.
                        It is also the least secure way due to the need to store secret key in the VoltSP configuration.
                        - Using a profile from the AWS credentials file.
                        - Using EC2 instance profile credentials.
                        - Using container credentials (for ECS).
                        - Using web identity token credentials (for AWS STS).

                        If no credentials are configured then VoltSP will use the default credential provider chain
                        as defined by AWS Java SDK. This will look for credentials in the following order:
                         1. Environment variables (AWS_ACCESS_KEY_ID and AWS_SECRET_ACCESS_KEY)
                         2. Java system properties (aws.accessKeyId and aws.secretKey)
                         3. Web Identity Token credentials from the environment or container
                         4. Credentials file at the default location (~/.aws/credentials)
                         5. ECS container credentials
                         6. EC2 Instance profile credentials
                        """
        )
        Optional<AWSCredentialsConfig> credentials,

        @VoltSP.Documentation.Field(
                description = "The content type to set for uploaded objects.",
                defaultValue = "application/octet-stream"
        )
        String contentType
) {}
