/*
 * Produces FileSourceConfig from a path given by withPath or read from configuration. The
 * constructor applies source.file when present, and configure applies another path on request.
 * build refuses to continue until path is set.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class FileSourceConfigBuilder implements
  VoltStreamSourceConfigurator<String> {
  public static final String CONFIG_PATH = "source.file";
  /**
   * Null until set; the only required field.
   */
  private String path;

  /**
   * Applies source.file at construction, so withPath calls made later override it.
   */
  public FileSourceConfigBuilder() {
    autoConfigureBuilder();
  }

  @Override
  public FileSourceConfigBuilder configure(final String path) {
    // A path with no value is rejected before anything is read.
    if(!getConfiguration().findByPath(path).hasValue()) {
      throw new IllegalArgumentException("No configuration found for path:" + path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }

  private void autoConfigureBuilder() {
    // With no configuration, or no source.file section, path stays null and build will throw until
    // withPath is called.
    if(getConfiguration() != null
      && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  /**
   * Only checks for null; an empty or nonexistent path passes and fails later, when FileSource
   * opens the file.
   */
  public FileSourceConfig build() {
    if(path == null) {
      throw new IllegalStateException("The configuration org.galdevo.stream.source.FileSourceConfig requires field 'path' to be set.\nPlease set the correct value using\n\torg.galdevo.stream.source.FileSourceConfigBuilder.builder()\n\t\t.withPath(VALUE);\n\tor in yaml:\n\t\tfile:\n\t\t\tpath: VALUE");
    }
    return new FileSourceConfig(
      path
      );
  }

  /**
   * Replaces any configured path; returns this for chaining.
   */
  public FileSourceConfigBuilder withPath(String path) {
    this.path = path;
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
   * Reads the path key under the given prefix, for example source.file with path: /data/in.txt
   * sets path to /data/in.txt. Absence keeps the earlier value.
   */
  public void configureBuilder(Configuration configuration, String path) {
    {
      var part = configuration.findByPath(path, "path");
      if(part.hasValue()) {
        this.path = part.asString();
      }

    }
  }

  /**
   * Equivalent to the constructor, including auto-configuration.
   */
  public static FileSourceConfigBuilder builder() {
    return new FileSourceConfigBuilder();
  }

}
