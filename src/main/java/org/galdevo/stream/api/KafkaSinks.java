package org.galdevo.stream.api;

import org.galdevo.stream.api.kafka.KafkaStreamSinkConfigurator;

/**
 * Entry point for declaring Kafka sinks; the methods are instance methods, so callers need an
 * instance of this class first.
 */
public final class KafkaSinks {

    /**
     * Define a new sink that consumes data of a specific type.
     *
     * @param <P>   the type of data accepted by the sink
     * @param vc    class reference to the type {@code P} (used for type
     *              inference)
     * @return an instance of {@link KafkaStreamSinkConfigurator} where
     *         the sink configuration can be fine-tuned
     */
    public <P> KafkaStreamSinkConfigurator<P> accepting(Class<P> vc) {
        // The class argument is not stored, it only fixes the generic type of the returned
        // configurator.
        return KafkaStreamSinkConfigurator.accepting(vc);
    }
}
