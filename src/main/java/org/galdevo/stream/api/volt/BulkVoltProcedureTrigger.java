/*
 * Offers one trigger, onEachEvent, whose name is its enum constant name.
 */
package org.galdevo.stream.api.volt;

import org.galdevo.stream.api.extension.VoltDataTrigger;

public enum BulkVoltProcedureTrigger implements VoltDataTrigger {
    onEachEvent;

    @Override
    public String getName() {
        return name();
    }
}
