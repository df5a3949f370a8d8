/*
 * Immutable settings for an SQS client resource: a region, an optional endpoint override and
 * optional AWS credentials. The @Resource annotation pairs it with the name "sqs" and with an
 * implementation class given as a string, not as a compile-time reference. Instances are normally
 * produced by SqsResourceConfigBuilder. That builder leaves endpoint null when it is unset, and
 * gives an empty credentials Optional when no credentials builder was ever created. The record
 * adds no behaviour of its own; its annotations carry the user-facing documentation.
 */
package org.galdevo.stream.plugin.sqs.api;

import java.util.Optional;

import org.galdevo.stream.plugin.aws.AWSCredentialsConfig;
import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Resource;

/**
 * The description and both examples are documentation text only and do not change any record
 * value. The Java example chains withRegion, withEndpoint and withCredentialsBuilder, one call for
 * each of the three components. The YAML example declares an S3 and an SQS resource, each with
 * region, endpoint and credentials keys, and a source that refers to them through s3ResourceName
 * and sqsResourceName. The keys in the sqs block are the ones configureBuilder reads. The region
 * field's declared default of us-east-1 matches the builder's initial value, while endpoint
 * declares no default.
 */
@Documentation(
    description = """
    The $resource$ resource configures and exposes the Amazon SQS client instance.
    
    Advanced users that need direct access to Amazon SQS do not need to configure and
    instantiate it manually. VoltSP uses built-in mechanisms to provide a production quality setup.
    
    User can relay on VoltSP standard configuration options to customize this resource.
    
    This resource provides access to Amazon SQS operations through the AWS SDK for Java.
    It can be used for receiving messages from SQS queues, sending messages, and managing queue attributes.
    """,
    examples = {
    @Documentation.Example(
        language = ConfigurationLanguage.JAVA,
        inline = """
            
            ```java
            SqsResourceConfigBuilder.builder()
               .withRegion("us-east-1")
               .withEndpoint("https://sqs.us-east-1.amazonaws.com")
               .withCredentialsBuilder(credentialsBuilder -> credentialsBuilder
                   .withAccessKey("your-access-key")
                   .withSecretKey("your-secret-key"))
               .build();
            ```
            """),
    @Documentation.Example(
        language = ConfigurationLanguage.YAML,
        inline = """
            
            ```yaml
            resources:
               - name: s3-client
                 s3:
                   region: "us-east-1"
                   endpoint: "https://s3.us-east-1.amazonaws.com"
                   credentials:
                     accessKey: "your-access-key"
                     secretKey: "your-secret-key"
               - name: sqs-client
                 sqs:
                   region: "us-east-1"
                   endpoint: "https://sqs.us-east-1.amazonaws.com"
                   credentials:
                     accessKey: "your-access-key"
                     secretKey: "your-secret-key"
            
            source:
                s3-sqs-event-listener:
                    queueUrl: "https://sqs.us-east-1.amazonaws.com/123456789012/s3-events"
                    s3ResourceName: "s3-client"
                    sqsResourceName: "sqs-client"
            
            sink:
                stdout: {}
            ```
            """)
})
@Resource(name = "sqs", implementation = "org.galdevo.stream.plugin.sqs.SqsResource")
public record SqsResourceConfig(
    @Documentation.Field(
        description = "The AWS region where the SQS queue is located (e.g., us-east-1).", defaultValue = "us-east-1")
    String region,


    @Documentation.Field(
        description = "The SQS endpoint URL. This is optional and can be used to specify a custom endpoint for SQS compatible services.")
    String endpoint,

    @Documentation.Field(description = """
        Optional credential configuration for s3 client.
        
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
        """)
    Optional<AWSCredentialsConfig> credentials

) {
}
