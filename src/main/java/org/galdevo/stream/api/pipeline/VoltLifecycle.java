package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;

/**
 * Both hooks do nothing by default, so implementers override only the phase they need.
 */
public interface VoltLifecycle {
    
    /**
     * Is called to configure the instance before it is used.
     * 
     * @param context is the {@link ExecutionContext} of the job
     */
	default public void configure(ExecutionContext context) {
    	
    }

    /**
     * Is called at the end of job completion
     * @param context is the {@link ExecutionContext} of the job
     */
    default public void destroy(ExecutionContext context) {
    	
    }
}
