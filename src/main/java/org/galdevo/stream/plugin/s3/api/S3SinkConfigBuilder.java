package org.galdevo.stream.plugin.s3.api;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.s3.model.S3ObjectPutRequest;

/**
 * The S3SinkConfigBuilder is a builder for a S3SinkConfig instance.
 *
 * <p>It is the main entry point for working with the S3SinkConfigBuilder. It allows one to
 * configure the desired configuration. Configurable properties are:
 *
 * <ul>
 *   <li><strong>S3ResourceName</strong> - name of configured resource with s3 client instance.
 *   <li><strong>BucketName</strong> - The name of the S3 bucket to write objects to.
 *   <li><strong>Prefix</strong> - The prefix to prepend to object keys. This can be used to
 *       organize objects in the bucket.
 * </ul>
 *
 * <pre><code>
 * stream
 *        .withName("Write data to S3")
 *        .configureResource("s3-client", S3ResourceConfigBuilder.class, resourceBuilder -> {})
 *        .consumeFromSource(source)
 *        .terminateWithSink(
 *                S3SinkConfigBuilder.builder()
 *                        .withBucketName("my-bucket")
 *                        .withPrefix("output/")
 *                        .withS3ResourceName("s3-client")
 *        );
 * </code></pre>
 */
public final class S3SinkConfigBuilder implements VoltStreamSinkConfigurator<S3ObjectPutRequest> {

  /**
   * Applies any configuration under "sink.s3" at construction, before setters run. Setters called
   * later override those values.
   */
  public S3SinkConfigBuilder() {
    autoConfigureBuilder();
  }

  /**
   * Throws IllegalArgumentException when nothing exists at the path, instead of silently keeping
   * the current state.
   */
  public S3SinkConfigBuilder configure(String path) {
    if (getConfiguration().findByPath(path).hasValue()) {
      configureBuilder(getConfiguration(), path);
    } else {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    return this;
  }

  private void autoConfigureBuilder() {
    // When no configuration is present, or there is no "sink.s3" section, the builder starts
    // empty, and build() fails until the required fields are set.
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * This is a nested path, unlike the resource builder's top-level "s3".
   */
  public static final String CONFIG_PATH = "sink.s3";
  private String s3ResourceName;
  private String bucketName;
  private String prefix;

  /**
   * Builds an instance of S3SinkConfig with the accumulated properties set on this Builder.
   *
   * @throws IllegalStateException if {@link S3SinkConfigBuilder#s3ResourceName} is not set.
   * @throws IllegalStateException if {@link S3SinkConfigBuilder#bucketName} is not set.
   */
  public S3SinkConfig build() {
    // The two required fields are checked in order, so when both are missing only the
    // s3ResourceName error is reported. An empty string passes the check.
    if (s3ResourceName == null) {
      throw new IllegalStateException(
          "The configuration "
              + S3SinkConfig.class.getName()
              + " requires field 's3ResourceName' to be set.\n"
              + "Please set the correct value using\n"
              + "\t"
              + S3SinkConfigBuilder.class.getName()
              + ".builder()\n"
              + "\t\t.withS3ResourceName(VALUE);");
    }
    if (bucketName == null) {
      throw new IllegalStateException(
          "The configuration "
              + S3SinkConfig.class.getName()
              + " requires field 'bucketName' to be set.\n"
              + "Please set the correct value using\n"
              + "\t"
              + S3SinkConfigBuilder.class.getName()
              + ".builder()\n"
              + "\t\t.withBucketName(VALUE);");
    }
    // Prefix may be null here, because it is never required or defaulted.
    return new S3SinkConfig(s3ResourceName, bucketName, prefix);
  }
  /**
   * The name of the s3 client resource.
   *
   * <p>Sets the 's3ResourceName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SinkConfigBuilder withS3ResourceName(String s3ResourceName) {
    this.s3ResourceName = s3ResourceName;
    return this;
  }
  /**
   * The name of the S3 bucket to write objects to.
   *
   * <p>Sets the 'bucketName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SinkConfigBuilder withBucketName(String bucketName) {
    this.bucketName = bucketName;
    return this;
  }
  /**
   * The prefix to prepend to object keys. This can be used to organize objects in the bucket.
   *
   * <p>Sets the 'prefix' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SinkConfigBuilder withPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }

  /**
   * Case-insensitive enum lookup, unused in this class. An unmatched value throws
   * IllegalArgumentException naming the path.
   */
  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }

  /**
   * Only keys that have values overwrite fields, so earlier settings survive a partial
   * configuration.
   */
  public void configureBuilder(Configuration configuration, String path) {

    final Configuration.ConfigurationPart s3ResourceNamePart =
        configuration.findByPath(path, "s3ResourceName");

    if (s3ResourceNamePart.hasValue()) {

      this.s3ResourceName = s3ResourceNamePart.asString();
    }

    final Configuration.ConfigurationPart bucketNamePart =
        configuration.findByPath(path, "bucketName");

    if (bucketNamePart.hasValue()) {

      this.bucketName = bucketNamePart.asString();
    }

    final Configuration.ConfigurationPart prefixPart = configuration.findByPath(path, "prefix");

    if (prefixPart.hasValue()) {

      this.prefix = prefixPart.asString();
    }
  }

  public static S3SinkConfigBuilder builder() {
    return new S3SinkConfigBuilder();
  }
}
