package org.galdevo.stream.api.extension;

import org.galdevo.stream.api.pipeline.window.VoltAggregate;

/**
 * Describes a window, a data emitter whose child streams carry aggregates.
 *
 * @param <E> the type of the events
 * @param <T> the trigger type
 */
public interface VoltWindowConfigurator<E, T extends VoltDataTrigger> extends VoltDataEmitterConfigurator<E, VoltAggregate, T> {
}
