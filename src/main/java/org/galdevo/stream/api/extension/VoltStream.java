package org.galdevo.stream.api.extension;

import java.util.List;
import java.util.Map;

import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.StreamConfigurator;

/**
 * A defined stream: its source, its steps, its sink, its named sinks and its exception handler.
 */
public interface VoltStream {

    VoltStreamSourceConfigurator<?> getSource();

    /**
     * The steps in order between the source and the sink.
     */
    List<VoltStreamFunctionConfigurator<?, ?>> getSteps();

    VoltStreamSinkConfigurator<?> getSink();

    /**
     * Sinks besides the main sink, each under its own name.
     */
    Map<String, VoltStreamSinkConfigurator<?>> getAdditionalSinks();

    ExceptionHandler getExceptionHandler();

    StreamConfigurator getStreamConfigurator();

    Map<String, VoltStreamResourceConfigurator> getNamedResources();
}
