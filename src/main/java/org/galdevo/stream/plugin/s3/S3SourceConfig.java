/*
 * Record of settings for the S3 source, produced by S3SourceConfigBuilder, whose configurator type
 * says the source emits S3ObjectMessage records. Like the sink record, it holds no defaults of its
 * own: region and deleteAfterRead get theirs from the builder. credentials is an empty Optional
 * when nothing was configured, which the documentation ties to the AWS default provider chain.
 * Components are positional with credentials before endpoint, the reverse of S3SinkConfig. Because
 * those two components have different types, passing them in swapped order fails to compile rather
 * than misassigning them.
 */
package org.galdevo.stream.plugin.s3;

import java.util.Optional;

import org.galdevo.stream.plugin.aws.AWSCredentialsConfig;
import org.galdevo.stream.processor.VoltSP;

/**
 * Registers the source under the name "s3", the same name the sink uses, with its implementation
 * named only by a string that the compiler does not check, so renaming that class needs this
 * string updated. The documentation text and defaultValue strings are static data kept apart from
 * the builder's initializers, so changing a default in one place leaves the other unchanged.
 * deleteAfterRead is a primitive boolean and can never be absent once built; the builder supplies
 * false unless told otherwise.
 */
@VoltSP.Source(
        name = "s3",
        implementation = "org.galdevo.stream.plugin.s3.S3Source"
)
@VoltSP.Documentation(
        description = """
                The S3 source polls an Amazon S3 bucket or compatible object storage service for objects.
                It reads objects from the specified bucket and prefix, and emits them as `S3ObjectMessage` objects
                that include both the content and metadata about the S3 object.

                Objects can optionally be deleted after they are read.

                The `S3ObjectMessage` includes the following metadata:
                - `bucketName`: The name of the S3 bucket
                - `key`: The key (path) of the S3 object
                - `content`: The actual content of the S3 object as a ByteBuffer
                - `contentType`: The content type of the S3 object
                - `contentLength`: The size of the S3 object in bytes
                - `lastModified`: The timestamp when the S3 object was last modified
                - `eTag`: The entity tag of the S3 object
                - `metadata`: A map of user-defined metadata associated with the S3 object
                """,
        examples = {
                @VoltSP.Documentation.Example(
                        language = VoltSP.ConfigurationLanguage.JAVA,
                        inline = """

                                ```java
                                stream
                                       .withName("Read files from S3")
                                       .consumeFromSource(
                                               S3SourceConfigBuilder.builder()
                                                       .withBucketName("my-bucket")
                                                       .withPrefix("input/")
                                                       .withRegion("us-east-1")
                                                       .withCredentialsBuilder(credentials ->
                                                                credentials
                                                                        .withAccessKey("your-access-key")
                                                                        .withSecretKey("your-secret-key")
                                                       )
                                       .processWith(message -> {
                                           // Access S3 object metadata
                                           String key = message.key();
                                           String contentType = message.contentType();
                                           long contentLength = message.contentLength();

                                           // Convert content to string
                                           byte[] content = new S3ObjectMessageConverter().extractContent(message);
                                           return new String(content, StandardCharsets.UTF_8);
                                       })
                                       .terminateWithSink(sink);
                                ```

                                This configuration reads objects from the "input/" prefix in the "my-bucket" bucket
                                every 5 minutes, extracts metadata and content from the S3ObjectMessage,
                                converts the content to strings, and sends them to a sink.
                                """
                )
        }
)
public record S3SourceConfig(
        @VoltSP.Documentation.Field(
                description = "The name of the S3 bucket to read objects from.",
                required = true
        )
        String bucketName,

        @VoltSP.Documentation.Field(
                description = "The prefix to filter objects by. Only objects with keys starting with this prefix will be processed."
        )
        String prefix,

        @VoltSP.Documentation.Field(
                description = "The AWS region where the bucket is located (e.g., us-east-1, eu-west-1).",
                defaultValue = "us-east-1"
        )
        String region,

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
                description = "Custom endpoint URL for connecting to S3-compatible storage services other than AWS."
        )
        String endpoint,

        @VoltSP.Documentation.Field(
                description = "Whether to delete objects from the bucket after they are read.",
                defaultValue = "false"
        )
        boolean deleteAfterRead) {
}
