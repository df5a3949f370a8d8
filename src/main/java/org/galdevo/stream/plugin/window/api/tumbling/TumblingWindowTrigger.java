/*
 * Lists the three trigger names a tumbling window exposes; getName returns each constant's
 * declared name, such as atEndOfWindow.
 */
package org.galdevo.stream.plugin.window.api.tumbling;

import org.galdevo.stream.api.extension.VoltDataTrigger;

public enum TumblingWindowTrigger implements VoltDataTrigger {
	atEndOfWindow,
	atEventAggregate,
	atAggregateError
	;

	@Override
	public String getName() {
		return this.name();
	}
}
