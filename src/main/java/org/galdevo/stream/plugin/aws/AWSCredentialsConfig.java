/*
 * Immutable holder for the AWS credential choices: an access/secret key pair, a profile name,
 * flags for the container and instance metadata services, and a role ARN with session name for web
 * identity tokens; each component carries its own documentation text.
 */
package org.galdevo.stream.plugin.aws;

import org.galdevo.stream.processor.VoltSP.Documentation;

/**
 * No component is checked here, so any mix may arrive together; AWSCredentialsConfigBuilder.build
 * passes unset strings as null and unset flags as false.
 */
public record AWSCredentialsConfig(
    @Documentation.Field(
        description = "The AWS access key ID for authentication when using basic credentials.")
    String accessKey,
    @Documentation.Field(
        description = "The AWS secret access key for authentication when using basic credentials.")
    String secretKey,
    @Documentation.Field(
        description =
            "The AWS profile name to use when using profile based authentication. This loads credentials from a profile file.")
    String profileName,
    @Documentation.Field(description = "Credentials will be read from the container metadata service")
    boolean fromContainer,
    @Documentation.Field(description = "Credentials will be read from the instance metadata service")
    boolean fromInstanceProfile,
    @Documentation.Field(
        description =
            "The role ARN to assume when using web identity token based authentication.")
    String roleArn,
    @Documentation.Field(
        description =
            "The role session name to use when using web identity token based authentication.")
    String roleSessionName) {}
