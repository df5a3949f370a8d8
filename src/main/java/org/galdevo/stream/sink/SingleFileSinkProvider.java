/*
 * Registers the single-file sink by returning the component name "singlefile" and the class
 * literals for SingleFileSinkConfigBuilder, SingleFileSinkConfig and SingleFileSink. That name
 * matches the @VoltSP.Sink annotation and the suffix of the builder's CONFIG_PATH.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class SingleFileSinkProvider implements StreamSinkProvider {
    @Override
    public String componentName() {
        return "singlefile";
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends OperatorConfigurator> configuratorClass() {
        return SingleFileSinkConfigBuilder.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Record> configClass() {
        return SingleFileSinkConfig.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends VoltStreamSink> implementation() {
        return SingleFileSink.class;
    }
}
