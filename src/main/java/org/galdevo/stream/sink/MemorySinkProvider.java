/*
 * Registers the memory sink by returning the component name "memory" and the class literals for
 * MemorySinkConfigBuilder, MemorySinkConfig and MemorySink. The name matches the @VoltSP.Sink
 * annotation and the builder's CONFIG_PATH suffix.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

public class MemorySinkProvider implements StreamSinkProvider {
    @Override
    public String componentName() {
        return "memory";
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends OperatorConfigurator> configuratorClass() {
        return MemorySinkConfigBuilder.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends Record> configClass() {
        return MemorySinkConfig.class;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Class<? extends VoltStreamSink> implementation() {
        return MemorySink.class;
    }
}
