/*
 * Links the component name file to FileSourceConfigBuilder, FileSourceConfig and FileSource, so
 * the file source can be resolved by name.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class FileSourceProvider implements StreamSourceProvider {
  @Override
  public String componentName() {
    // Matches the name in the Source annotation on FileSourceConfig.
    return "file";
  }

  @Override
  public Class<? extends OperatorConfigurator> configuratorClass() {
    return FileSourceConfigBuilder.class;
  }

  @Override
  public Class<? extends Record> configClass() {
    return FileSourceConfig.class;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends VoltStreamSource> implementation() {
    return FileSource.class;
  }
}
