package org.galdevo.stream.api;

import org.galdevo.stream.api.volt.BulkInsertVoltStreamSinkConfigurator;
import org.galdevo.stream.api.volt.BulkProcedureVoltStreamSinkConfigurator;
import org.galdevo.stream.api.volt.ProcedureVoltStreamSinkConfigurator;

/**
 * Factory class for creating sink configurators.
 * 
 * <p>This factory provides methods to create configurators for sinks that write
 * processed data to GaldeVo tables and stored procedures.
 * 
 * @see org.galdevo.stream.api.volt.BulkInsertVoltStreamSinkConfigurator
 * @see org.galdevo.stream.api.volt.BulkProcedureVoltStreamSinkConfigurator
 * @see org.galdevo.stream.api.volt.ProcedureVoltStreamSinkConfigurator
 */
public final class VoltSinks {

	/**
	 * Creates a table sink configurator for bulk table inserts.
	 * 
	 * @return a configurator for further customization
	 */
	public BulkInsertVoltStreamSinkConfigurator table() {
		// Delegates to the configurator's own factory. This factory adds no settings of its own.
		return BulkInsertVoltStreamSinkConfigurator.aSink();
	}

	/**
	 * Creates a procedure sink configurator for individual procedure calls.
	 * 
	 * @return a configurator for further customization
	 */
	public ProcedureVoltStreamSinkConfigurator procedureCall() {
		// Delegates to the configurator's own factory. Use this for one procedure call per event,
		// as opposed to the bulk variants below.
		return ProcedureVoltStreamSinkConfigurator.aSink();
	}
	
	/**
	 * Creates a bulk procedure sink configurator for a named procedure.
	 * 
	 * @param name the stored procedure name
	 * @return a configurator for further customization
	 */
	public BulkProcedureVoltStreamSinkConfigurator<Object[]> bulkProcedureCall(String name) {
		// The element type is fixed to Object[] here, so each event row is a positional parameter
		// array.
		return BulkProcedureVoltStreamSinkConfigurator.aSink(name);
	}

	/**
	 * Creates a bulk procedure sink configurator without a procedure name.
	 * 
	 * @return a configurator for further customization
	 */
	public BulkProcedureVoltStreamSinkConfigurator<Object[]> bulkProcedureCall() {
		// No procedure name is passed here, so it has to be set on the returned configurator.
		return BulkProcedureVoltStreamSinkConfigurator.aSink();
	}

}
