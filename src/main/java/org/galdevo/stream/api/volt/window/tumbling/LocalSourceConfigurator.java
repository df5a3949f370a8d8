/*
 * Pairs one trigger with the LocalTriggerListener that collects aggregates for it; the tumbling
 * window configurators build one of these per trigger in createSourceConfigurationFor.
 */
package org.galdevo.stream.api.volt.window.tumbling;

import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.window.VoltAggregate;

public class LocalSourceConfigurator<TRIGGER extends VoltDataTrigger> implements
        VoltStreamSourceConfigurator<VoltAggregate> {
    private final TRIGGER trigger;
    private final LocalTriggerListener<VoltAggregate, TRIGGER> emitPoint;

    LocalSourceConfigurator(TRIGGER trigger, LocalTriggerListener<VoltAggregate, TRIGGER> emitPoint) {
        this.trigger = trigger;
        this.emitPoint = emitPoint;

    }

    /**
     * Returns the same listener instance the window configurator stored under this trigger, so
     * both sides share one queue.
     */
    public LocalTriggerListener<VoltAggregate, TRIGGER> geTriggerPoint() {
        return emitPoint;
    }

    TRIGGER getTrigger() {
        return trigger;
    }
}
