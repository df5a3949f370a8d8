package org.galdevo.stream.api.extension;

/**
 * Describes a data emitter, which ends a stream and starts a child stream for each trigger.
 *
 * @param <I> the type the emitter consumes
 * @param <R> the type of the child streams' items
 * @param <T> the trigger type
 */
public interface VoltDataEmitterConfigurator<I, R, T extends VoltDataTrigger> extends OperatorConfigurator {

    /**
     * Describes the source of the child stream started by the trigger.
     */
    default VoltStreamSourceConfigurator<R> createSourceConfigurationFor(T trigger) {
        // Throws unless overridden, so an emitter that starts child streams must define their
        // sources here.
        throw new UnsupportedOperationException(getClass().getName() + " does not configure sources by trigger");
    }
}
