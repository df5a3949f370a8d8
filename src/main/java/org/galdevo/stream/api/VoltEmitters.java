package org.galdevo.stream.api;

import org.galdevo.stream.api.volt.BulkVoltProcedureCallConfigurator;

/**
 * Static entry point for sinks that write tuples in bulk through a Volt procedure.
 */
public class VoltEmitters {

    /**
     * Start building a stream to procedure call.
     *
     * @param <I>           type of the input tuple
     * @param <O>           type of the output of the volt procedure
     * @param procedureName procedure name to save data to
     *
     * @return an instance of {@link BulkVoltProcedureCallConfigurator}
     *         where the procedure call can be configured
     */
    public static <I, O> BulkVoltProcedureCallConfigurator<I, O> procedureCall(String procedureName) {
        // Both generic types are inferred from the call site, since only the procedure name is
        // passed in.
        return BulkVoltProcedureCallConfigurator.procedureCall(procedureName);
    }
}
