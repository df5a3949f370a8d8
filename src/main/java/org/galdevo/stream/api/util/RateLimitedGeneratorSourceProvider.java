/*
 * Describes the rate-limited generator source to the source-provider mechanism: the component name
 * "generate" (matching the source.generate configuration path) together with the builder, config
 * record and implementation classes that back it.
 */
package org.galdevo.stream.api.util;

import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

public class RateLimitedGeneratorSourceProvider implements StreamSourceProvider {
    public String componentName() {
        return "generate";
    }

    public Class<? extends OperatorConfigurator> configuratorClass() {
        return RateLimitedGeneratorSourceConfigBuilder.class;
    }

    public Class<? extends Record> configClass() {
        return RateLimitedGeneratorSourceConfig.class;
    }

    public Class<? extends VoltStreamSource> implementation() {
        return RateLimitedGeneratorSource.class;
    }
}
