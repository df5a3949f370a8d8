package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;

/**
 * A VoltWindow is a {@link VoltDataEmitter} which emits {@link VoltAggregate} results for
 * consecutive batches of stream source. This enables performing aggregate and other operations against a
 * range of batches.
 *
 * @param <I> input type
 * @param <TRIGGER> trigger type
 */

public interface VoltWindow<I, TRIGGER extends VoltDataTrigger> extends VoltDataEmitter<I, VoltAggregate, TRIGGER> {

}
