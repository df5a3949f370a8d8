package org.galdevo.stream.plugin.s3.api;

import java.time.Instant;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.s3.model.S3ObjectMessage;
import org.galdevo.stream.utils.InstantParser;

/**
 * The S3SourceConfigBuilder is a builder for a S3SourceConfig instance.
 *
 * <p>It is the main entry point for working with the S3SourceConfigBuilder. It allows one to
 * configure the desired configuration. Configurable properties are:
 *
 * <ul>
 *   <li><strong>BucketName</strong> - The name of the S3 bucket to read objects from.
 *   <li><strong>Prefix</strong> - The prefix to filter objects by. Only objects with keys starting
 *       with this prefix will be processed.
 *   <li><strong>DeleteOnCommit</strong> - Whether to delete objects from the bucket after they are
 *       read.
 *   <li><strong>DownloadContent</strong> - Whether to pull object's content. This can be expensive
 *       operation for big files.
 *   <li><strong>S3ResourceName</strong> - name of configured resource with s3 client instance.
 * </ul>
 *
 * <pre><code>
 * stream
 *        .withName("List files from S3")
 *        .configureResource("s3-client", S3ResourceConfigBuilder.class, resourceBuilder -> {})
 *        .consumeFromSource(
 *                S3SourceConfigBuilder.builder()
 *                        .withBucketName("my-bucket")
 *                        .withPrefix("input/")
 *                        .withS3ResourceName("s3-client")
 *                        .withDeleteOnCommit(true)
 *                        .withDownloadContent(true)
 *                        .withInitialCheckTime(Instant.now()))
 *        .processWith(message -> {
 *            // Access S3 object metadata
 *            String key = message.key();
 *            String contentType = message.contentType();
 *            long contentLength = message.contentLength();
 *
 *            // Convert content to string
 *            byte[] content = new S3ObjectMessageConverter().extractContent(message);
 *            return new String(content, StandardCharsets.UTF_8);
 *        })
 *        .terminateWithSink(sink);
 * </code></pre>
 */
public final class S3SourceConfigBuilder implements VoltStreamSourceConfigurator<S3ObjectMessage> {

  /**
   * Applies "source.s3" configuration at construction, after the field initializers below set the
   * boolean defaults. Later setters take precedence.
   */
  public S3SourceConfigBuilder() {
    autoConfigureBuilder();
  }

  /**
   * Fails with IllegalArgumentException when the path holds no configuration, whereas
   * auto-configuration skips silently.
   */
  public S3SourceConfigBuilder configure(String path) {
    if (getConfiguration().findByPath(path).hasValue()) {
      configureBuilder(getConfiguration(), path);
    } else {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    return this;
  }

  private void autoConfigureBuilder() {
    // A missing configuration leaves the defaults and nulls in place, so bucketName and
    // s3ResourceName must then be supplied through setters before build().
    if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  public static final String CONFIG_PATH = "source.s3";
  private String bucketName;
  private String prefix;
  private boolean deleteOnCommit;
  private boolean downloadContent;
  private String s3ResourceName;
  /**
   * Stays null unless set. The record passes null through unchanged, and the documented epoch
   * default is not applied here.
   */
  private Instant initialCheckTime;

  /** Default values if not overwritten by configuration */
  {
    deleteOnCommit = false;
    downloadContent = false;
  }

  /**
   * Builds an instance of S3SourceConfig with the accumulated properties set on this Builder.
   *
   * @throws IllegalStateException if {@link S3SourceConfigBuilder#bucketName} is not set.
   * @throws IllegalStateException if {@link S3SourceConfigBuilder#s3ResourceName} is not set.
   */
  public S3SourceConfig build() {
    // bucketName is checked before s3ResourceName, so only the first missing field is reported.
    // Empty strings are accepted.
    if (bucketName == null) {
      throw new IllegalStateException(
          "The configuration "
              + S3SourceConfig.class.getName()
              + " requires field 'bucketName' to be set.\n"
              + "Please set the correct value using\n"
              + "\t"
              + S3SourceConfigBuilder.class.getName()
              + ".builder()\n"
              + "\t\t.withBucketName(VALUE);");
    }
    if (s3ResourceName == null) {
      throw new IllegalStateException(
          "The configuration "
              + S3SourceConfig.class.getName()
              + " requires field 's3ResourceName' to be set.\n"
              + "Please set the correct value using\n"
              + "\t"
              + S3SourceConfigBuilder.class.getName()
              + ".builder()\n"
              + "\t\t.withS3ResourceName(VALUE);");
    }
    // prefix and initialCheckTime may be null in the resulting record.
    return new S3SourceConfig(
        bucketName, prefix, deleteOnCommit, downloadContent, s3ResourceName, initialCheckTime);
  }
  /**
   * The name of the S3 bucket to read objects from.
   *
   * <p>Sets the 'bucketName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withBucketName(String bucketName) {
    this.bucketName = bucketName;
    return this;
  }
  /**
   * The prefix to filter objects by. Only objects with keys starting with this prefix will be
   * processed.
   *
   * <p>Sets the 'prefix' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }
  /**
   * Whether to delete objects from the bucket after they are read.
   *
   * <p>Sets the 'deleteOnCommit' field of this Builder to the given value.
   *
   * <p>If not configured, the default value of false will be used
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withDeleteOnCommit(boolean deleteOnCommit) {
    this.deleteOnCommit = deleteOnCommit;
    return this;
  }
  /**
   * Whether to pull object's content. This can be expensive operation for big files.
   *
   * <p>Sets the 'downloadContent' field of this Builder to the given value.
   *
   * <p>If not configured, the default value of false will be used
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withDownloadContent(boolean downloadContent) {
    this.downloadContent = downloadContent;
    return this;
  }
  /**
   * The name of the s3 client resource.
   *
   * <p>Sets the 's3ResourceName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withS3ResourceName(String s3ResourceName) {
    this.s3ResourceName = s3ResourceName;
    return this;
  }
  /**
   * The instant time used to compare against the file’s modification time. If file's modification
   * time is before given timestamp the file will be ignored. Default is epoch time, meaning all
   * files will be processed.
   *
   * <p>Sets the 'initialCheckTime' field of this Builder to the instant at the given epoch
   * milliseconds.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withInitialCheckTime(long epochMilli) {
    // The value is interpreted as milliseconds since the epoch. For example, 1000 gives
    // 1970-01-01T00:00:01Z. Negative values give instants before the epoch.
    this.initialCheckTime = Instant.ofEpochMilli(epochMilli);
    return this;
  }

  /**
   * Parses the text with InstantParser, the same parser configureBuilder uses for
   * "initialCheckTime", so code and configuration accept the same formats.
   */
  public S3SourceConfigBuilder withInitialCheckTimeString(String initialCheckTime) {
    this.initialCheckTime = InstantParser.parse(initialCheckTime);
    return this;
  }

  /**
   * The instant time used to compare against the file’s modification time. If file's modification
   * time is before given timestamp the file will be ignored. Default is epoch time, meaning all
   * files will be processed.
   *
   * <p>Sets the 'initialCheckTime' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public S3SourceConfigBuilder withInitialCheckTime(Instant initialCheckTime) {
    // Accepts null, which clears any earlier value.
    this.initialCheckTime = initialCheckTime;
    return this;
  }

  /**
   * Case-insensitive enum lookup, unused here. Any value without a match throws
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
   * Overlays only the keys present under path, leaving other fields as they were.
   */
  public void configureBuilder(Configuration configuration, String path) {

    final Configuration.ConfigurationPart bucketNamePart =
        configuration.findByPath(path, "bucketName");

    if (bucketNamePart.hasValue()) {

      this.bucketName = bucketNamePart.asString();
    }

    final Configuration.ConfigurationPart prefixPart = configuration.findByPath(path, "prefix");

    if (prefixPart.hasValue()) {

      this.prefix = prefixPart.asString();
    }

    final Configuration.ConfigurationPart deleteOnCommitPart =
        configuration.findByPath(path, "deleteOnCommit");

    if (deleteOnCommitPart.hasValue()) {

      this.deleteOnCommit = deleteOnCommitPart.asBoolean();
    }

    final Configuration.ConfigurationPart downloadContentPart =
        configuration.findByPath(path, "downloadContent");

    if (downloadContentPart.hasValue()) {

      this.downloadContent = downloadContentPart.asBoolean();
    }

    final Configuration.ConfigurationPart s3ResourceNamePart =
        configuration.findByPath(path, "s3ResourceName");

    if (s3ResourceNamePart.hasValue()) {

      this.s3ResourceName = s3ResourceNamePart.asString();
    }

    final Configuration.ConfigurationPart initialCheckTimePart =
        configuration.findByPath(path, "initialCheckTime");

    if (initialCheckTimePart.hasValue()) {

      // This reads the raw value rather than asString, so any parse failure comes from
      // InstantParser.
      this.initialCheckTime = InstantParser.parse(initialCheckTimePart.getValue());
    }
  }

  public static S3SourceConfigBuilder builder() {
    return new S3SourceConfigBuilder();
  }
}
