/*
 * Assembles an SqsResourceConfig from layered sources. The constructor first applies any
 * configuration under "sqs"; after that, configure, configureBuilder and the with* setters
 * overwrite fields in the order they are called. build then takes a snapshot of the current state
 * as a new record. The builder stays mutable and can build again.
 */
package org.galdevo.stream.plugin.sqs.api;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfigBuilder;

public final class SqsResourceConfigBuilder implements VoltStreamResourceConfigurator {
    public static final String CONFIG_PATH = "sqs";
    // Default region
    private String region = "us-east-1";
    private String endpoint;
    private AWSCredentialsConfigBuilder credentials;

    /**
     * Create a new builder.
     */
    public SqsResourceConfigBuilder() {
        // Runs during construction, so configuration values are already set before any with* call,
        // and a later setter wins over them.
        autoConfigureBuilder();
    }

    @Override
    public SqsResourceConfigBuilder configure(String path) {
        // Unlike the constructor path, an explicit path with no value is an error rather than
        // being ignored; configure("other") with no such entry throws.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Skips quietly when there is no configuration or no sqs section, which keeps the
        // defaults.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    @Override
    public SqsResourceConfigBuilder configureBuilder(Configuration configuration) {
        configureBuilder(configuration, CONFIG_PATH);
        return this;
    }

    public SqsResourceConfig build() {

        // Credentials are null only if neither a credentials section nor withCredentialsBuilder
        // was seen, so the record gets Optional.empty().
        return new SqsResourceConfig(
            region,
            endpoint,
            credentials == null ? Optional.empty() : Optional.of(credentials.build())
        );
    }

    public SqsResourceConfigBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public SqsResourceConfigBuilder withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public SqsResourceConfigBuilder withCredentialsBuilder(Consumer<AWSCredentialsConfigBuilder> configurer) {
        // Reuses any existing nested builder, so earlier credential settings stay and only the
        // fields the consumer sets change.
        if (credentials == null) {
            credentials = AWSCredentialsConfigBuilder.builder();
        }
        configurer.accept(credentials);
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path) {
        // Configure region
        var regionPart = configuration.findByPath(path, "region");
        // Each key is applied only if it is present, so a section holding just endpoint keeps the
        // current region, such as us-east-1.
        if (regionPart.hasValue()) {
            region = regionPart.asString();
        }

        var endpointPart = configuration.findByPath(path, "endpoint");
        if (endpointPart.hasValue()) {
            endpoint = endpointPart.asString();
        }

        var credentialsPart = configuration.findByPath(path, "credentials");
        if (credentialsPart.hasValue()) {
            if (credentials == null) {
                credentials = AWSCredentialsConfigBuilder.builder();
            }
            // Nested settings are read from path plus ".credentials", for example
            // "sqs.credentials", and the returned builder replaces the one held.
            credentials = credentials.configureBuilder(configuration, path + ".credentials");
        }
    }

    public static SqsResourceConfigBuilder builder() {
        return new SqsResourceConfigBuilder();
    }

}
