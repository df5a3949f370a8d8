/*
 * Gathers S3 sink settings from fluent with* calls or from a Configuration tree and turns them
 * into an S3SinkConfig. Construction first overlays whatever sits under sink.s3, so with* calls
 * made afterwards win over file values. configure(path) can then overlay another subtree the same
 * way. Fields start at the documented defaults, and build() requires that bucketName was set.
 */
package org.galdevo.stream.plugin.s3;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfigBuilder;

public final class S3SinkConfigBuilder implements VoltStreamSinkConfigurator<byte[]> {

    /**
     * Subtree read automatically by the constructor, so a YAML file with sink: s3: bucketName: ...
     * is picked up without calling configure.
     */
    public static final String
        CONFIG_PATH = "sink.s3";

    private String bucketName;
    private String prefix;
    private String region = "us-east-1";
    private String endpoint;
    /**
     * Stays null until credentials are configured by code or file; build() maps null to an empty
     * Optional.
     */
    private AWSCredentialsConfigBuilder credentials;
    private String contentType = "application/octet-stream";


    public S3SinkConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Unlike construction, an explicit path must exist: a missing subtree raises
     * IllegalArgumentException instead of leaving the defaults.
     */
    public S3SinkConfigBuilder configure(String path) {
        var part = getConfiguration().findByPath(path);
        if( !part.hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The null check lets the builder be created when no Configuration is available; a missing
        // sink.s3 subtree simply leaves the defaults.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public S3SinkConfig build() {
        if (this.bucketName == null)
            throw new IllegalStateException("The configuration org.galdevo.stream.plugin.s3.S3SinkConfig requires field 'bucketName' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.plugin.s3.S3SinkConfigBuilder.builder()\n\t\t.withBucketName(VALUE);");
        // Arguments are positional and must follow S3SinkConfig's component order. The credentials
        // builder is built only here, so every withCredentialsBuilder call made before build() is
        // reflected.
        return new S3SinkConfig(
            this.bucketName,
            this.prefix,
            this.region,
            
            this.endpoint,
            (this.credentials == null ? Optional.empty() : Optional.of(this.credentials.build())),
            
            this.contentType
        );
    }

    public S3SinkConfigBuilder withBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public S3SinkConfigBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public S3SinkConfigBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public S3SinkConfigBuilder withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    /**
     * The same nested builder is reused, so repeated calls add to earlier credential settings
     * rather than replacing them.
     */
    public S3SinkConfigBuilder withCredentialsBuilder(Consumer<AWSCredentialsConfigBuilder> configurer) {
        if(this.credentials == null)
            this.credentials = AWSCredentialsConfigBuilder.builder();
        configurer.accept(this.credentials);
        return this;
    }

    public S3SinkConfigBuilder withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * Returns the first constant whose name matches ignoring case, e.g. "green" matches GREEN; a
     * null or unmatched value raises IllegalArgumentException naming the path.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for(var e : enums)
            if(e.name().equalsIgnoreCase(value))
                return e;
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }


    /**
     * Each key is read relative to path and applied only when present, so absent keys keep their
     * current value, whether a default or one set earlier.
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

        var endpointPart = configuration.findByPath(path, "endpoint");
        if(endpointPart.hasValue()) {
            endpoint = endpointPart.asString();
        }

        var credentialsPart = configuration.findByPath(path, "credentials");
        if(credentialsPart.hasValue()) {
            if(credentials == null)
                credentials = AWSCredentialsConfigBuilder.builder();
            // Nested credential keys live under path plus ".credentials", and the builder returned
            // here replaces the field.
            credentials = credentials.configureBuilder(configuration, path + ".credentials");
        }

        var contentTypePart = configuration.findByPath(path, "contentType");
        if(contentTypePart.hasValue()) {
            contentType = contentTypePart.asString();
        }


    }

    public static S3SinkConfigBuilder builder() {
        return new S3SinkConfigBuilder();
    }
}
