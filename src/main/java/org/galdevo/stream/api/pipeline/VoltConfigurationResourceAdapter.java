package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;

/**
 * An adapter class that simplifies definition of configuration-only resources within the Application logic.
 * Subclasses perform their configuration in {@link #configure()}, which is expected to be non-blocking.
 * 
 *
 */
abstract public class VoltConfigurationResourceAdapter implements VoltStreamResource<Void> {
    
    /**
     * Returned by getName, so resources are looked up by this given name rather than by class.
     */
    private final String name;

    /**
     * Whether one instance may be shared by pipelines that define it under the same name.
     */
    private final boolean sharable;
    
    protected VoltConfigurationResourceAdapter(String name, boolean sharable) {
        this.name = name;
        this.sharable = sharable;
    }
    
    /**
     * A {@link VoltConfigurationResourceAdapter} does not hold a stateful resource and subsequently 
     * does not have a reference. Therefore, this method is not supported, and it is important to
     * not call it within a GaldeVo streaming function.
     */
    @Override
    public ResourceRef<Void> access() {
        // This adapter has no resource value, so any lookup of its reference fails at once instead
        // of returning null.
        throw new UnsupportedOperationException("This resource performs configuration operation only.");
    }

    /* (non-Javadoc)
     * @see org.galdevo.stream.api.pipeline.VoltStreamResource#getName()
     */
    @Override
    public String getName() {
        return name;
    }
    
    /* (non-Javadoc)
     * @see org.galdevo.stream.api.pipeline.VoltStreamResource#isSharable()
     */
    @Override
    public boolean isSharable() {
        return sharable;
    }
    
    /**
     * Any checked or unchecked failure from the subclass hook is wrapped as a critical state
     * error, which names the resource.
     */
    @Override
    public void configure(ExecutionContext context) {
        try {
        	configure();
		} catch (Exception e) {
			throw new VoltEnvironment.VoltCriticalStateException("Could not configure resource " + getName(), e);
		}
    }
    
    /**
     * Subclass hook, which does nothing by default; an exception thrown here ends up wrapped by
     * configure(ExecutionContext).
     */
    public void configure() throws Exception {
        
    }
    
}
