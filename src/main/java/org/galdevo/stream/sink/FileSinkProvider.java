/*
 * Registers the file sink by returning the component name "file" and the class literals for
 * FileSinkConfigBuilder, FileSinkConfig and FileSink. The name matches the @VoltSP.Sink annotation
 * and the suffix of the builder's CONFIG_PATH.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class FileSinkProvider implements StreamSinkProvider {
    @Override
    public String componentName() {
        return "file";
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends OperatorConfigurator> configuratorClass() {
        return FileSinkConfigBuilder.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Record> configClass() {
        return FileSinkConfig.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends VoltStreamSink> implementation() {
        return FileSink.class;
    }
}
