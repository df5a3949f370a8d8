/*
 * Builds StdoutSinkConfig and can be fed from a hierarchical configuration. The constructor looks
 * for the fixed path sink.stdout, and configure checks a caller-given path. Either one then goes
 * through configureBuilder, which has no fields to read, so build always yields the same empty
 * record.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class StdoutSinkConfigBuilder implements
  VoltStreamSinkConfigurator<CharSequence> {
  public static final String CONFIG_PATH = "sink.stdout";


  /**
   * Runs before any caller can use the builder, so a present sink.stdout section is applied at
   * construction.
   */
  public StdoutSinkConfigBuilder() {
    autoConfigureBuilder();
  }

  @Override
  public StdoutSinkConfigBuilder configure(final String path) {
    // Fails fast when the given path has no value, rather than building silently from nothing.
    if(!getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    // The null check lets the builder work when no configuration is available; it then just builds
    // the default record.
    if(getConfiguration() != null
      && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * Returns a new field-less record; nothing set earlier on the builder affects it.
   */
  public StdoutSinkConfig build() {
    return new StdoutSinkConfig();
  }

  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }


  /**
   * The record has no fields, so no key under the path is read and the builder is left unchanged.
   */
  public void configureBuilder(Configuration configuration, String path) {
  }

  public static StdoutSinkConfigBuilder builder() {
    return new StdoutSinkConfigBuilder();
  }

}
