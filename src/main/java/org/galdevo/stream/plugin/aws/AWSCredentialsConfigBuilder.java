package org.galdevo.stream.plugin.aws;

import org.galdevo.stream.execution.Configuration;

/**
 * Mutable builder for AWSCredentialsConfig. Every field starts unset (null or false), so build()
 * on a fresh builder yields a record with nothing selected.
 */
public final class AWSCredentialsConfigBuilder {
  private String accessKey;
  private String secretKey;
  private String profileName;
  private boolean fromContainer;
  private boolean fromInstanceProfile;
  private String roleArn;
  private String roleSessionName;

  public AWSCredentialsConfigBuilder() {}

  /**
   * Initializes a new instance of AWSCredentialsConfig
   *
   * @return A new instance of AWSCredentialsConfig
   */
  public AWSCredentialsConfig build() {
    // No validation happens here: a builder with no fields set, or with conflicting modes set
    // together, still produces a record.
    return new AWSCredentialsConfig(
        accessKey,
        secretKey,
        profileName,
        fromContainer,
        fromInstanceProfile,
        roleArn,
        roleSessionName);
  }

  /**
   * The AWS access key ID for authentication when using basic credentials.
   *
   * <p>Sets the 'accessKey' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withAccessKey(String accessKey) {
    this.accessKey = accessKey;
    return this;
  }

  /**
   * The AWS secret access key for authentication when using basic credentials.
   *
   * <p>Sets the 'secretKey' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withSecretKey(String secretKey) {
    this.secretKey = secretKey;
    return this;
  }

  /**
   * The AWS profile name to use when using profile based authentication. This loads credentials
   * from a profile file.
   *
   * <p>Sets the 'profileName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withProfileName(String profileName) {
    this.profileName = profileName;
    return this;
  }

  /**
   * Credentials will be read from the container metadata service
   *
   * <p>Sets the 'fromContainer' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withFromContainer(boolean fromContainer) {
    this.fromContainer = fromContainer;
    return this;
  }

  /**
   * Credentials will be read from the instance metadata service
   *
   * <p>Sets the 'fromInstanceProfile' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withFromInstanceProfile(boolean fromInstanceProfile) {
    this.fromInstanceProfile = fromInstanceProfile;
    return this;
  }

  /**
   * The role ARN to assume when using web identity token based authentication.
   *
   * <p>Sets the 'roleArn' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withRoleArn(String roleArn) {
    this.roleArn = roleArn;
    return this;
  }

  /**
   * The role session name to use when using web identity token based authentication.
   *
   * <p>Sets the 'roleSessionName' field of this Builder to the given value.
   *
   * @return A reference to this Builder to support method chaining
   */
  public AWSCredentialsConfigBuilder withRoleSessionName(String roleSessionName) {
    this.roleSessionName = roleSessionName;
    return this;
  }

  /**
   * Case-insensitive enum lookup: "ON" and "on" both match a constant named ON. Any value with no
   * match, including null, ends in an IllegalArgumentException that names the path. Nothing in
   * this builder calls it.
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
   * Overlays values found under the given path onto the current state. Keys with no value leave
   * earlier settings untouched, so calling this after the with* setters only overrides the keys
   * present in the configuration.
   */
  public AWSCredentialsConfigBuilder configureBuilder(Configuration configuration, String path) {

    final Configuration.ConfigurationPart accessKeyPart =
        configuration.findByPath(path, "accessKey");

    // Guarding on hasValue keeps an absent key from clearing a value set earlier by a setter.
    if (accessKeyPart.hasValue()) {

      this.accessKey = accessKeyPart.asString();
    }

    final Configuration.ConfigurationPart secretKeyPart =
        configuration.findByPath(path, "secretKey");

    if (secretKeyPart.hasValue()) {

      this.secretKey = secretKeyPart.asString();
    }

    final Configuration.ConfigurationPart profileNamePart =
        configuration.findByPath(path, "profileName");

    if (profileNamePart.hasValue()) {

      this.profileName = profileNamePart.asString();
    }

    final Configuration.ConfigurationPart fromContainerPart =
        configuration.findByPath(path, "fromContainer");

    // An absent flag keeps its prior value rather than being reset to false.
    if (fromContainerPart.hasValue()) {

      this.fromContainer = fromContainerPart.asBoolean();
    }

    final Configuration.ConfigurationPart fromInstanceProfilePart =
        configuration.findByPath(path, "fromInstanceProfile");

    if (fromInstanceProfilePart.hasValue()) {

      this.fromInstanceProfile = fromInstanceProfilePart.asBoolean();
    }

    final Configuration.ConfigurationPart roleArnPart = configuration.findByPath(path, "roleArn");

    if (roleArnPart.hasValue()) {

      this.roleArn = roleArnPart.asString();
    }

    final Configuration.ConfigurationPart roleSessionNamePart =
        configuration.findByPath(path, "roleSessionName");

    if (roleSessionNamePart.hasValue()) {

      this.roleSessionName = roleSessionNamePart.asString();
    }
    // Returning this lets a caller configure from a file and then keep chaining setters.
    return this;
  }

  public static AWSCredentialsConfigBuilder builder() {
    return new AWSCredentialsConfigBuilder();
  }
}
