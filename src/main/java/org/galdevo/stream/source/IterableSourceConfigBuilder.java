/*
 * Builds IterableSourceConfig from elements given in code or read from configuration. The
 * constructor applies source.collection if present, and configure applies another path.
 * configureBuilder copies the configured list, and the with-methods replace it wholesale.
 */
package org.galdevo.stream.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class IterableSourceConfigBuilder<T> implements
  VoltStreamSourceConfigurator<T> {
  public static final String CONFIG_PATH = "source.collection";
  /**
   * Starts as an empty list, so build succeeds with no elements unless withElements(List) is
   * passed null.
   */
  private List<T> elements = new ArrayList<>();

  public IterableSourceConfigBuilder() {
    // Auto-configuration runs first, so later withElements calls replace configured elements and
    // do not merge with them.
    autoConfigureBuilder();
  }

  @Override
  public IterableSourceConfigBuilder<T> configure(final String path) {
    // Missing sections are rejected with IllegalArgumentException.
    if(!getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    if(getConfiguration() != null
      && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  public IterableSourceConfig<T> build() {
    // Only reachable through withElements(List) with null; an empty list is accepted.
    if(elements == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.source.IterableSourceConfig<T> requires field 'elements' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.source.IterableSourceConfigBuilder<T>.builder()\n\t\t.withElements(VALUE);\n\tor in yaml:\n\t\tcollection:\n\t\t\telements: VALUE");
    }
    return new IterableSourceConfig<>(
      elements
      );
  }

  @SuppressWarnings("unchecked")
  public IterableSourceConfigBuilder<T> withElements(T... elements) {
    // Arrays.asList gives a fixed-size list backed by the argument array.
    this.elements = Arrays.asList(elements);
    return this;
  }

  public IterableSourceConfigBuilder<T> withElements(List<T> elements) {
    // Stores the given list reference; changes to it before build show up in the config.
    this.elements = elements;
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
    {
      var part = configuration.findByPath(path, "elements");
      if(part.hasValue()) {
        // Wraps the configured list in a new ArrayList, so the builder holds its own copy. A
        // missing key keeps the earlier elements.
        this.elements = new ArrayList<>(part.asList());
      }

    }
  }

  public static <T> IterableSourceConfigBuilder<T> builder() {
    // Same as the constructor, with auto-configuration from source.collection.
    return new IterableSourceConfigBuilder<>();
  }

}
