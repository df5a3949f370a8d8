package org.galdevo.stream.api.pipeline;

import java.util.Optional;

import org.slf4j.Logger;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;

/**
 * An adapter class that simplifies resource definition within the Application logic. It takes
 * in a configuration from which the underlying resource is created once. Therefore, the creation 
 * is expected to be non-blocking.
 * 
 *
 * @param <T> is the type of the resource
 * @param <C> is the type of the resource configuration
 */
public abstract class VoltDirectResourceAdapter<T, C> implements VoltStreamResource<T> {
    
	protected final Logger logger;
	
    private final boolean sharable;
    
    protected final C config;

    private T resource;

	private ResourceRef<T> resourceRef;
    
    public VoltDirectResourceAdapter(Logger logger, C config, boolean sharable) {
        this.logger = logger;
        this.config = config;
        this.sharable = sharable;
    }
    
    /* (non-Javadoc)
	 * @see org.galdevo.stream.api.pipeline.VoltStreamResource#getName()
	 */
	@Override
	public String getName() {
		// The name is the class's canonical name, so two instances of one subclass get the same
		// name. It is null for anonymous or local subclasses.
		return getClass().getCanonicalName();
	}
    
    /* (non-Javadoc)
	 * @see org.galdevo.stream.api.pipeline.VoltStreamResource#isSharable()
	 */
	@Override
    public boolean isSharable() {
        return sharable;
    }
    
    /**
     * The resource is created once here, and the reference is built only after that succeeds. If
     * creation fails, access() keeps returning null.
     */
    @Override
    public void configure(ExecutionContext context) {
        try {
        	logger.info("Configuring {} with configuration {}", getName(), config);
        	resource = configureOnce(context, config);
        	this.resourceRef = new ResourceRef<T>(resource) {
				
				// get returns the resource only when it can be cast to the requested type; other
				// types must go through underlying().
				@SuppressWarnings("unchecked")
				@Override
				public <T1> T1 get(Class<T1> type) {
					if(type.isAssignableFrom(resource.getClass())) {
						return type.cast(resource);
					} else {
						throw new UnsupportedOperationException("Please call #underlying method to access the resource");
					}
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public <D> Optional<D> getAssociatedConfig(Class<D> type) {
					// The config is exposed only for a type it can be cast to; a mismatch gives an
					// empty Optional rather than an exception.
					if(type.isAssignableFrom(config.getClass())) {
						return Optional.of(type.cast(config));
					}
					return Optional.empty();
				};
				
			};
		} catch (Exception e) {
			throw new VoltEnvironment.VoltCriticalStateException("Got error while creating the resource using " + (config == null ? null : config.getClass().getSimpleName()) + ":", e);
		}
    }

    /**
     * Close failures are only logged, so destroy never throws.
     */
    @Override
    public void destroy(ExecutionContext context) {
    	try {
			close(resource);
		} catch (Exception e) {
			logger.warn("Got error while closing the resource {}", resource == null ? null : resource.getClass().getSimpleName(), e);
		}
    }
    
    /* (non-Javadoc)
     * @see org.galdevo.stream.api.pipeline.VoltStreamResource#access()
     */
    @Override
    public ResourceRef<T> access() {
    	// Stays null until configure has succeeded.
    	return resourceRef;
    }

    /**
     * Creates the resource from the config. Passing the resource to ResourceRef means a null
     * result fails, and the failure becomes a critical state error.
     */
    protected abstract T configureOnce(ExecutionContext context, C config) throws Exception;
    
    /**
     * Hook that does nothing by default; subclasses override it to free the resource when destroy
     * runs.
     */
    public void close(T resource) throws Exception {
    	
    }

}
