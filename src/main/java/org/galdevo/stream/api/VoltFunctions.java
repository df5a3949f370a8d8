package org.galdevo.stream.api;

import org.galdevo.stream.api.pipeline.VoltStreamFunction;
import org.galdevo.stream.api.volt.BulkProcedureVoltFunctionConfigurator;

/**
 * Factory class for creating {@link VoltStreamFunction} instances.
 * 
 * <p>This factory provides methods to create various types of VoltStreamFunction
 * implementations, particularly for procedure-based operations.
 * 
 * <p>Example:
 * <pre>{@code
 * // Create a bulk procedure function
 * BulkProcedureVoltFunctionConfigurator<Order, ProcessedOrder> function = 
 *     VoltFunctions.procedureCall("processOrder");
 * 
 * // Create an identity function for pass-through
 * VoltStreamFunction<String, String> identity = VoltFunctions.identity();
 * }</pre>
 * 
 * @see org.galdevo.stream.api.pipeline.VoltStreamFunction
 * @see org.galdevo.stream.api.volt.BulkProcedureVoltFunctionConfigurator
 */
public class VoltFunctions {

	/**
	 * Creates a configurator for invoking a bulk stored procedure.
	 * 
	 * @param <I> the input type
	 * @param <O> the output type
	 * @param name the stored procedure name
	 * @return a configurator for further customization
	 */
	public static <I, O> BulkProcedureVoltFunctionConfigurator<I, O> procedureCall(String name) {
		// Type arguments are inferred from the assignment target. The name is passed on without
		// any check here.
		return BulkProcedureVoltFunctionConfigurator.procedureCall(name);
	}

	/**
	 * Creates an identity function that passes events through unchanged.
	 * 
	 * <p>This function is useful for:
	 * <ul>
	 * <li>Testing pipelines</li>
	 * <li>Debugging data flow</li>
	 * <li>Placeholder in development</li>
	 * <li>Conditional functions that sometimes pass through</li>
	 * </ul>
	 * 
	 * @param <I> the input and output type
	 * @return an identity function
	 */
	public static <I> VoltStreamFunction<I, I> identity() {
		// Emits the same input reference exactly once per event and ignores the context, so
		// nothing is copied or dropped.
		return (input, consumer, context) -> consumer.consume(input);
	}

}
