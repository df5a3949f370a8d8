/*
 * Collects a username and password, through chained setters or from a Configuration subtree, and
 * passes them to a new Credentials on build. The setters and configureBuilder write the same two
 * fields, so whichever call runs last decides each value.
 */
package org.galdevo.stream.security.api;

import org.galdevo.stream.execution.Configuration;

public final class CredentialsBuilder {

  private String username;
  private String password;

  public Credentials build() {
    return new Credentials(username, password);
  }

  public CredentialsBuilder withUsername(String username) {
    this.username = username;
    return this;
  }

  public CredentialsBuilder withPassword(String password) {
    this.password = password;
    return this;
  }

  private <T extends Enum<T>> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }


  /**
   * Looks up the keys username and password under path. A key without a value leaves its field as
   * it was, so a value set earlier with a setter survives.
   */
  public CredentialsBuilder configureBuilder(Configuration configuration, String path) {
    Configuration.ConfigurationPart part = configuration.findByPath(path, "username");
    if (part.hasValue()) {
      username = part.asString();
    }
    part = configuration.findByPath(path, "password");
    if (part.hasValue()) {
      password = part.asString();
    }
    return this;
  }

  public static CredentialsBuilder builder() {
    return new CredentialsBuilder();
  }

}
