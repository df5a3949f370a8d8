package org.galdevo.stream.plugin.s3.api;

import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.aws.AWSCredentialsConfigBuilder;

/**
 * The S3ResourceConfigBuilder is a builder for a S3ResourceConfig instance.
 *
 * <p>It is the main entry point for working with the S3ResourceConfigBuilder. It allows one to
 * configure the desired configuration. This class is used to configure the Amazon S3 client that can
 * be used by the source and sink implementations.
 *
 * <pre><code>
 *  S3ResourceConfigBuilder.builder()
 *     .withRegion("us-east-1")
 *     .withEndpoint("https://s3.amazonaws.com")
 *     .withCredentialsBuilder(credentialsBuilder -> credentialsBuilder
 *         .withAccessKey("your-access-key")
 *         .withSecretKey("your-secret-key"))
 *     .build();
 * </code></pre>
 */
public final class S3ResourceConfigBuilder implements VoltStreamResourceConfigurator {

  /**
   * Reads the shared configuration at construction, so values under "s3" are applied before any
   * setter. Setters called afterwards override them.
   */
  public S3ResourceConfigBuilder() {
    autoConfigureBuilder();
  }

  /**
   * Unlike auto-configuration, an explicit path must exist, otherwise this fails fast with
   * IllegalArgumentException.
   */
  public S3ResourceConfigBuilder configure(String path) {
    if (getConfiguration().findByPath(path).hasValue()) {
      configureBuilder(getConfiguration(), path);
    } else {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    return this;
  }

  private void autoConfigureBuilder() {
    // The null check lets the builder be created where no configuration is available. In that case
    // only the defaults apply.
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * Always uses CONFIG_PATH and skips the presence check that configure(path) does.
   */
  public S3ResourceConfigBuilder configureBuilder(Configuration configuration) {
    configureBuilder(configuration, CONFIG_PATH);
    return this;
  }

  public static final String CONFIG_PATH = "s3";
  private String region;
  private String endpoint;
  private AWSCredentialsConfigBuilder credentials;

  /** Default values if not overwritten by configuration */
  {
    region = "us-east-1";
  }

  /**
   * Builds an instance of S3ResourceConfig with the accumulated properties set on this Builder.
   */
  public S3ResourceConfig build() {
    // The credentials stay Optional.empty() unless a credentials builder was ever created, either
    // by a setter or by a "credentials" key in configuration.
    return new S3ResourceConfig(
        region, endpoint, credentials == null ? Optional.empty() : Optional.of(credentials.build()));
  }
  /**
   * The AWS region where the S3 bucket is located (e.g., us-east-1).
   *
   * <p>Sets the 'region' field of this Builder to the given value.
   *
   * <p>If not configured, the default value of us-east-1 will be used
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3ResourceConfigBuilder withRegion(String region) {
    this.region = region;
    return this;
  }
  /**
   * The S3 endpoint URL. This is optional and can be used to specify a custom endpoint for S3
   * compatible services.
   *
   * <p>Sets the 'endpoint' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3ResourceConfigBuilder withEndpoint(String endpoint) {
    this.endpoint = endpoint;
    return this;
  }

  /**
   * Reuses any existing credentials builder, so repeated calls, or a call after configuration, add
   * to the earlier credential settings instead of replacing them.
   */
  public S3ResourceConfigBuilder withCredentialsBuilder(
      Consumer<AWSCredentialsConfigBuilder> configurer) {
    if (credentials == null) {
      credentials = AWSCredentialsConfigBuilder.builder();
    }
    configurer.accept(credentials);
    return this;
  }

  /**
   * Case-insensitive enum lookup that throws IllegalArgumentException naming the path when nothing
   * matches. Nothing in this class calls it.
   */
  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }

  public void configureBuilder(Configuration configuration, String path) {

    final Configuration.ConfigurationPart regionPart = configuration.findByPath(path, "region");

    if (regionPart.hasValue()) {

      this.region = regionPart.asString();
    }

    final Configuration.ConfigurationPart endpointPart = configuration.findByPath(path, "endpoint");

    if (endpointPart.hasValue()) {

      this.endpoint = endpointPart.asString();
    }

    final Configuration.ConfigurationPart credentialsPart =
        configuration.findByPath(path, "credentials");

    // The nested credential builder is created lazily and only when the key has a value. This
    // keeps build() returning an empty Optional when no credentials are configured.
    if (credentialsPart.hasValue()) {
      if (this.credentials == null) {
        this.credentials = AWSCredentialsConfigBuilder.builder();
      }
      // Nested keys are addressed with a dot-joined path, for example "s3" becomes
      // "s3.credentials".
      this.credentials.configureBuilder(configuration, path + ".credentials");
    }
  }

  public static S3ResourceConfigBuilder builder() {
    return new S3ResourceConfigBuilder();
  }
}
