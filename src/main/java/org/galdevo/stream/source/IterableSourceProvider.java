/*
 * Links the component name collection to IterableSourceConfigBuilder, IterableSourceConfig and
 * IterableSource.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class IterableSourceProvider implements StreamSourceProvider {
  @Override
  public String componentName() {
    // Matches the name in the Source annotation on IterableSourceConfig.
    return "collection";
  }

  @Override
  public Class<? extends OperatorConfigurator> configuratorClass() {
    return IterableSourceConfigBuilder.class;
  }

  @Override
  public Class<? extends Record> configClass() {
    return IterableSourceConfig.class;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends VoltStreamSource> implementation() {
    return IterableSource.class;
  }
}
