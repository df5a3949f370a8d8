package org.galdevo.stream.extension;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

/**
 * Creates {@link VoltStreamSource} given an {@link OperatorConfigurator}.
 *
 * @param <C> The associated {@link OperatorConfigurator}
 */
@FunctionalInterface
public interface ConfigurableSourceProducer<C extends OperatorConfigurator> {

    /**
     * Creates a source operator given the provided {@code configurator}.
     *
     * @param configurator       {@link OperatorConfigurator}
     * @return {@link VoltStreamSource}
     */
    VoltStreamSource<?> produce(C configurator);
}
