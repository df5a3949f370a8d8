/*
 * Links the component name appendable to its configurator builder, configuration record and source
 * implementation.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class AppendableSourceProvider implements StreamSourceProvider {
  @Override
  public String componentName() {
    // Matches the name in the Source annotation on AppendableSourceConfigurator.
    return "appendable";
  }

  @Override
  public Class<? extends OperatorConfigurator> configuratorClass() {
    return AppendableSourceConfiguratorBuilder.class;
  }

  @Override
  public Class<? extends Record> configClass() {
    return AppendableSourceConfigurator.class;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends VoltStreamSource> implementation() {
    return AppendableSource.class;
  }
}
