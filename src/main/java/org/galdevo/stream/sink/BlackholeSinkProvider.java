/*
 * Registers the blackhole sink with the framework by returning its component name and the class
 * literals for its builder, configuration record and sink implementation. The name is the same
 * string used in the @VoltSP.Sink annotation and after "sink." in the builder's CONFIG_PATH.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class BlackholeSinkProvider implements StreamSinkProvider {
    @Override
    public String componentName() {
        return "blackhole";
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends OperatorConfigurator> configuratorClass() {
        return BlackholeSinkConfigBuilder.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Record> configClass() {
        return BlackholeSinkConfig.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends VoltStreamSink> implementation() {
        return BlackholeSink.class;
    }
}
