/*
 * Assembles AppendableSourceConfigurator from setter calls and, in part, from configuration. The
 * constructor applies source.appendable if present, and configure applies any other path. Both go
 * through configureBuilder, which fills only appendPointName. build then requires both the name
 * and the append point.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class AppendableSourceConfiguratorBuilder<E> implements
  VoltStreamSourceConfigurator<E> {
  public static final String CONFIG_PATH = "source.appendable";
  /**
   * Stays null until set by withAppendPointName or by configuration; build rejects null.
   */
  private String appendPointName;
  /**
   * Set only through withAppendPoint, since configureBuilder never reads it.
   */
  private AppendPoint<E> appendPoint;

  /**
   * Runs autoConfigureBuilder before any setter, so explicit with-calls made later override values
   * read from configuration.
   */
  public AppendableSourceConfiguratorBuilder() {
    autoConfigureBuilder();
  }

  @Override
  public AppendableSourceConfiguratorBuilder<E> configure(final String path) {
    // Throws IllegalArgumentException when the path has no value, so a misspelled path fails
    // instead of leaving fields unset.
    if(!getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    // Skips configuration when none is available or the default section is absent, leaving all
    // fields null.
    if(getConfiguration() != null
      && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * Checks the fields in order, so if both are null the error names appendPointName.
   */
  public AppendableSourceConfigurator<E> build() {
    if(appendPointName == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.source.AppendableSourceConfigurator<E> requires field 'appendPointName' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.source.AppendableSourceConfiguratorBuilder<E>.builder()\n\t\t.withAppendPointName(VALUE);\n\tor in yaml:\n\t\tappendable:\n\t\t\tappendPointName: VALUE");
    }
    // An append point has to come from code; a builder fed only from configuration fails here.
    if(appendPoint == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.source.AppendableSourceConfigurator<E> requires field 'appendPoint' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.source.AppendableSourceConfiguratorBuilder<E>.builder()\n\t\t.withAppendPoint(VALUE);\n\tor in yaml:\n\t\tappendable:\n\t\t\tappendPoint: VALUE");
    }
    // Both values are passed as they are, and the record keeps the same AppendPoint the producers
    // emit into.
    return new AppendableSourceConfigurator<>(
      appendPointName
      , appendPoint
      );
  }

  /**
   * Overwrites any value read from configuration; returns this for chaining.
   */
  public AppendableSourceConfiguratorBuilder<E> withAppendPointName(String appendPointName) {
    this.appendPointName = appendPointName;
    return this;
  }

  /**
   * Returns this for chaining; the last call wins.
   */
  public AppendableSourceConfiguratorBuilder<E> withAppendPoint(AppendPoint<E> appendPoint) {
    this.appendPoint = appendPoint;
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


  /**
   * Reads the appendPointName key beneath path, for example source.appendable with
   * appendPointName: orders yields orders. A missing key leaves the current value untouched.
   */
  public void configureBuilder(Configuration configuration, String path) {
    {
      var part = configuration.findByPath(path, "appendPointName");
      if(part.hasValue()) {
        this.appendPointName = part.asString();
      }

    }
  }

  /**
   * Same as the constructor, so configuration under source.appendable is applied at once.
   */
  public static <E> AppendableSourceConfiguratorBuilder<E> builder() {
    return new AppendableSourceConfiguratorBuilder<>();
  }

}
