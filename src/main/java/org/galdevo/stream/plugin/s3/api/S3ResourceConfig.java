package org.galdevo.stream.plugin.s3.api;

import java.util.Optional;

import org.galdevo.stream.plugin.aws.AWSCredentialsConfig;
import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Resource;

/** Configures the S3 Resource */
@Documentation(
    description =
        """
    The $resource$ resource configures and exposes the Amazon S3 client instance.

    Advanced users that need direct access to Amazon S3 do not need to configure and
    instantiate it manually. VoltSP uses built-in mechanisms to provide a production quality setup.

    User can relay on VoltSP standard configuration options to customize this resource.

    This resource provides access to Amazon S3 operations through the AWS SDK for Java.
    """,
    examples = {
      @Documentation.Example(
          language = ConfigurationLanguage.JAVA,
          inline =
              """

              ```java
              S3ResourceConfigBuilder.builder()
                 .withRegion("us-east-1")
                 .withEndpoint("https://s3.amazonaws.com")
                 .withCredentialsBuilder(credentialsBuilder -> credentialsBuilder
                     .withAccessKey("your-access-key")
                     .withSecretKey("your-secret-key"))
                 .build();
              ```
              """),
      @Documentation.Example(
          language = ConfigurationLanguage.YAML,
          inline =
              """

              ```yaml
              resources:
                  - name: s3-client
                    s3:
                      region: "us-east-1"
                      endpoint: "https://s3.amazonaws.com"
                      credentials:
                        accessKey: "your-access-key"
                        secretKey: "your-secret-key"

              source:
                  stdin: {}

              sink:
                  stdout: {}
              ```
              """)
    })
@Resource(implementation = "org.galdevo.stream.plugin.s3.S3Resource", name = "s3")
public record S3ResourceConfig(
    @Documentation.Field(
        description = "The AWS region where the S3 bucket is located (e.g., us-east-1).",
        defaultValue = "us-east-1")
    String region,
    @Documentation.Field(
        description =
            "The S3 endpoint URL. This is optional and can be used to specify a custom endpoint for S3 compatible services.")
    String endpoint,
    @Documentation.Field(
        description =
            """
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
    Optional<AWSCredentialsConfig> credentials) {}
