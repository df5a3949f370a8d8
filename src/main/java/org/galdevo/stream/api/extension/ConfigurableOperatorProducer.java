package org.galdevo.stream.api.extension;

import java.util.List;

/**
 * Makes the operators of a configurator.
 *
 * @param <C> the configurator type
 */
@FunctionalInterface
public interface ConfigurableOperatorProducer<C extends OperatorConfigurator> {

    /**
     * One configurator may yield several operators.
     */
    List<Operator> produceOperators(C configurator);
}
