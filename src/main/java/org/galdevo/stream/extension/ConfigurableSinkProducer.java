package org.galdevo.stream.extension;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.pipeline.VoltStreamSink;

/**
 * Creates {@link VoltStreamSink}s given an {@link OperatorConfigurator}.
 *
 * @param <C> The associated {@link OperatorConfigurator}
 */
@FunctionalInterface
public interface ConfigurableSinkProducer<C extends OperatorConfigurator> {

    /**
     * Creates a {@link VoltStreamSink} given the provided {@code configurator}.
     *
     * @param configurator       {@link OperatorConfigurator}
     * @return {@link VoltStreamSink}
     */
    VoltStreamSink<?> produce(C configurator);
}
