package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;

/**
 * Functional interface to perform a configuration of a streaming computation. 
 * Unlike {@link Runnable}, the configuration call may throw an exception 
 * which can be picked by the {@link ExceptionHandler}(s) of the pipeline.
 * 
 *
 */
@FunctionalInterface
public interface StreamConfigurator {

	/**
	 * A configurator that does nothing and never throws, for when no configuration step is needed.
	 */
	public static final StreamConfigurator NO_OP = context -> {};
	
    /**
     * Configures any resource before running the pipeline. Each configuration
     * call will run sequentially and is allowed to add/configure resources.
     * @param context
     * @throws Exception
     */
    void configure(ExecutionContext context) throws Exception;
    
}
