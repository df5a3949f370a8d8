/*
 * Gathers S3 source settings from fluent with* calls or from a Configuration tree and builds an
 * S3SourceConfig. The constructor first overlays any values under source.s3, so later with* calls
 * override file values, and configure(path) can overlay a further subtree. bucketName is the only
 * required setting; the rest keep their field-initializer defaults or stay null.
 */
package org.galdevo.stream.plugin.s3;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfigBuilder;

public final class S3SourceConfigBuilder implements VoltStreamSourceConfigurator<S3ObjectMessage> {

    /**
     * Subtree loaded by the constructor, distinct from the sink's sink.s3 so one file can
     * configure both.
     */
    public static final String
        CONFIG_PATH = "source.s3";

    private String bucketName;
    private String prefix;
    private String region = "us-east-1";
    private AWSCredentialsConfigBuilder credentials;
    private String endpoint;
    /**
     * Written only by withDeleteAfterRead or a deleteAfterRead key, so it stays false otherwise.
     */
    private boolean deleteAfterRead = false;


    public S3SourceConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * An explicit path must exist in the Configuration or IllegalArgumentException is thrown,
     * whereas construction tolerates a missing source.s3.
     */
    public S3SourceConfigBuilder configure(String path) {
        var part = getConfiguration().findByPath(path);
        if( !part.hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Skipped when no Configuration is available or the subtree has no value, leaving the
        // field defaults in place.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public S3SourceConfig build() {
        if (this.bucketName == null)
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.s3.S3SourceConfig requires field 'bucketName' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.plugin.s3.S3SourceConfigBuilder.builder()\n\t\t.withBucketName(VALUE);");
        // Positional in S3SourceConfig's order, credentials then endpoint. Credentials are built
        // here, so every earlier withCredentialsBuilder call is included.
        return new S3SourceConfig(
            this.bucketName,
            this.prefix,
            this.region,
            
            (this.credentials == null ? Optional.empty() : Optional.of(this.credentials.build())),
            this.endpoint,
            this.deleteAfterRead
        );
    }

    public S3SourceConfigBuilder withBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public S3SourceConfigBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public S3SourceConfigBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    /**
     * Creates the nested builder on first use and reuses it, so calls accumulate credential
     * settings.
     */
    public S3SourceConfigBuilder withCredentialsBuilder(Consumer<AWSCredentialsConfigBuilder> configurer) {
        if(this.credentials == null)
            this.credentials = AWSCredentialsConfigBuilder.builder();
        configurer.accept(this.credentials);
        return this;
    }

    public S3SourceConfigBuilder withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public S3SourceConfigBuilder withDeleteAfterRead(boolean deleteAfterRead) {
        this.deleteAfterRead = deleteAfterRead;
        return this;
    }

    /**
     * Case-insensitive enum lookup: returns the first constant whose name equals value ignoring
     * case, else throws IllegalArgumentException quoting path and value; a null value never
     * matches.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for(var e : enums)
            if(e.name().equalsIgnoreCase(value))
                return e;
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }


    /**
     * Applies only keys present under path, so each call overlays the builder's current state;
     * e.g. a file with only bucketName leaves region at us-east-1.
     */
    public void configureBuilder(Configuration configuration, String path) {
        var bucketNamePart = configuration.findByPath(path, "bucketName");
        if(bucketNamePart.hasValue()) {
            bucketName = bucketNamePart.asString();
        }

        var prefixPart = configuration.findByPath(path, "prefix");
        if(prefixPart.hasValue()) {
            prefix = prefixPart.asString();
        }

        var regionPart = configuration.findByPath(path, "region");
        if(regionPart.hasValue()) {
            region = regionPart.asString();
        }

        var credentialsPart = configuration.findByPath(path, "credentials");
        if(credentialsPart.hasValue()) {
            if(credentials == null)
                credentials = AWSCredentialsConfigBuilder.builder();
            // Credential keys are read from path plus ".credentials", and the returned builder
            // replaces the field.
            credentials = credentials.configureBuilder(configuration, path + ".credentials");
        }

        var endpointPart = configuration.findByPath(path, "endpoint");
        if(endpointPart.hasValue()) {
            endpoint = endpointPart.asString();
        }

        var deleteAfterReadPart = configuration.findByPath(path, "deleteAfterRead");
        if(deleteAfterReadPart.hasValue()) {
            // Read with asBoolean, so this key is taken as a boolean rather than through asString
            // like the others.
            deleteAfterRead = deleteAfterReadPart.asBoolean();
        }


    }

    public static S3SourceConfigBuilder builder() {
        return new S3SourceConfigBuilder();
    }
}
