package org.galdevo.stream.api.extension;

import java.util.List;

/**
 * Makes the single operator of a configurator.
 *
 * @param <C> the configurator type
 */
@FunctionalInterface
public interface SingleOperatorProducer<C extends OperatorConfigurator> extends ConfigurableOperatorProducer<C> {

    Operator produce(C configurator);

    @Override
    default List<Operator> produceOperators(C configurator) {
        // List.of throws on null, so produce must return an operator; the list is immutable.
        return List.of(produce(configurator));
    }
}
