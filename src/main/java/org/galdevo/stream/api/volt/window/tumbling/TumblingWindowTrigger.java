/*
 * Lists the two triggers that the tumbling window configurators key their listeners by; getName
 * returns each constant's declared name.
 */
package org.galdevo.stream.api.volt.window.tumbling;

import org.galdevo.stream.api.extension.VoltDataTrigger;

public enum TumblingWindowTrigger implements VoltDataTrigger {
    atEndOfWindow,
    atEventAggregate;

    public String getName() {
        return name();
    }
}
