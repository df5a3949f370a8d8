/*
 * Gathers trust store, key store, password, insecure-mode and hostname-verifier settings, through
 * chained setters or from a Configuration subtree, and passes them to a new SslConfig on build.
 * The setters and configureBuilder overwrite the same fields, so the last call for a setting
 * decides it. The hostname verifier can be set only in code, since configureBuilder reads no key
 * for it.
 */
package org.galdevo.stream.security.api;

import java.nio.file.Path;

import javax.net.ssl.HostnameVerifier;

import org.galdevo.stream.execution.Configuration;

public final class SslConfigBuilder {

  private Path trustStoreFile;
  private String trustStorePassword;

  private Path keyStoreFile;
  private String keyStorePassword;
  private String keyPassword;

  /**
   * Starts false, so a builder that never sets it builds a config with insecure mode off.
   */
  private boolean insecure = false;

  private HostnameVerifier hostnameVerifier;

  public SslConfig build() {
    return new SslConfig(
        trustStoreFile,
        trustStorePassword,
        keyStoreFile,
        keyStorePassword,
        keyPassword,
        insecure,
        hostnameVerifier
    );
  }

  public SslConfigBuilder withTrustStoreFile(Path trustStoreFile) {
    this.trustStoreFile = trustStoreFile;
    return this;
  }

  /**
   * Converts the string with Path.of without checking that the file exists. A malformed path
   * string throws InvalidPathException here rather than at build.
   */
  public SslConfigBuilder withTrustStoreFile(String path) {
    this.trustStoreFile = Path.of(path);
    return this;
  }

  public SslConfigBuilder withTrustStorePassword(String password) {
    this.trustStorePassword = password;
    return this;
  }

  public SslConfigBuilder withKeyStoreFile(Path keyStoreFile) {
    this.keyStoreFile = keyStoreFile;
    return this;
  }

  public SslConfigBuilder withKeyStoreFile(String path) {
    this.keyStoreFile = Path.of(path);
    return this;
  }

  public SslConfigBuilder withKeyStorePassword(String password) {
    this.keyStorePassword = password;
    return this;
  }

  public SslConfigBuilder withKeyPassword(String password) {
    this.keyPassword = password;
    return this;
  }

  public SslConfigBuilder withInsecure(boolean value) {
    this.insecure = value;
    return this;
  }

  public SslConfigBuilder withHostnameVerifier(HostnameVerifier verifier) {
    this.hostnameVerifier = verifier;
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
   * Reads six optional keys under path: trustStoreFile, trustStorePassword, keyStoreFile,
   * keyStorePassword, keyPassword and insecure. For example, a subtree holding only insecure=true
   * changes just that field and keeps any store files set earlier.
   */
  public SslConfigBuilder configureBuilder(Configuration configuration, String path) {
    Configuration.ConfigurationPart part = configuration.findByPath(path, "trustStoreFile");
    if (part.hasValue()) {
      // File strings go through Path.of, as in the string setters.
      this.trustStoreFile = Path.of(part.asString());
    }
    part = configuration.findByPath(path, "trustStorePassword");
    if (part.hasValue()) {
      this.trustStorePassword = part.asString();
    }
    part = configuration.findByPath(path, "keyStoreFile");
    if (part.hasValue()) {
      this.keyStoreFile = Path.of(part.asString());
    }
    part = configuration.findByPath(path, "keyStorePassword");
    if (part.hasValue()) {
      this.keyStorePassword = part.asString();
    }
    part = configuration.findByPath(path, "keyPassword");
    if (part.hasValue()) {
      this.keyPassword = part.asString();
    }
    part = configuration.findByPath(path, "insecure");
    if (part.hasValue()) {
      this.insecure = part.asBoolean();
    }
    return this;
  }

  public static SslConfigBuilder builder() {
    return new SslConfigBuilder();
  }

}
