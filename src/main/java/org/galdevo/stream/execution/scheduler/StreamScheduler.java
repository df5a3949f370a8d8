/*
 * Contract for turning a stream description in a given environment into a stream that can be
 * executed.
 */
package org.galdevo.stream.execution.scheduler;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.VoltStream;
import org.galdevo.stream.execution.ExecutableStream;

public interface StreamScheduler {

    ExecutableStream schedule(VoltEnvironment environment, VoltStream stream);
}
