/*
 * Links the component name stdout to its configurator, config record and sink implementation
 * classes, so the sink can be found by that name.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class StdoutSinkProvider implements StreamSinkProvider {
  @Override
  public String componentName() {
    // Matches the name given in the Sink annotation on StdoutSinkConfig.
    return "stdout";
  }

  @Override
  public Class<? extends OperatorConfigurator> configuratorClass() {
    return StdoutSinkConfigBuilder.class;
  }

  @Override
  public Class<? extends Record> configClass() {
    return StdoutSinkConfig.class;
  }

  @Override
  @SuppressWarnings("unchecked")
  public Class<? extends VoltStreamSink> implementation() {
    return StdoutSink.class;
  }
}
