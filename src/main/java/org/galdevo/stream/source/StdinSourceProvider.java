/*
 * Registers the stdin source with the framework under one component name, linking its builder,
 * config record and implementation class so they can be found by that name.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class StdinSourceProvider implements StreamSourceProvider {

    @Override
    public String componentName() {
        // Matches the name in the source annotation and the YAML key.
        return "stdin";
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends OperatorConfigurator> configuratorClass() {
        return StdinSourceConfigBuilder.class;
    }

    @Override
    public Class<? extends Record> configClass() {
        return StdinSourceConfig.class;
    }

    @Override
    public Class<? extends VoltStreamSource> implementation() {
        return StdinSource.class;
    }
}
