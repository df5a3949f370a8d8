package org.galdevo.stream.api.pipeline;

import java.util.Objects;
import java.util.Optional;

import org.galdevo.stream.api.extension.Operator;

/**
 * The resource representation for any resources used in an application logic.
 * A resource would be accessed by Operators to perform a unit of transformation
 * on the input of the operator. The operators in Volt Stream must be functional
 * meaning that does not maintaining mutable states but its results must only depend
 * on the input and the {@link org.galdevo.stream.api.ExecutionContext}. Accessing files, network, databases, etc, 
 * require proper resource control which otherwise will lose the functional property.
 * 
 *
 */
public interface VoltStreamResource<T> extends Operator {
    
    /**
     * A pipeline may have one or more resources. This is the name used to refer back 
     * to the resource during its usage
     * 
     * @return the name associated with the resource
     */
    public String getName();

    /**
     * Returns true if this resource can be sharable among stream computers
     * if they defined it using the same name
     */
    public default boolean isSharable() {
    	// Not sharable by default, so each worker keeps its own instance unless an implementation
    	// says otherwise.
    	return false;
    }

    /**
     * Returns the resource undelrying the implementation for customized stream function
     * @return the reference to the resource
     */
    public ResourceRef<T> access();

    /**
     * Holds a non-null resource. get lets implementations control typed access, and the associated
     * config is empty unless overridden.
     */
    abstract public static class ResourceRef<R> {
    	
    	private final R underlying;
    	
    	public ResourceRef(R underlying) {
    		// A null resource fails here with NullPointerException, when the reference is built.
    		this.underlying = Objects.requireNonNull(underlying);
    	}
    	
    	abstract public <T> T get(Class<T> type);
    	
    	public R underlying() {
    		return underlying;
    	}
    	
    	public <C> Optional<C> getAssociatedConfig(Class<C> type) {
    		return Optional.empty();
    	}
    	
    }
    
    /**
     * Readable values for an isSharable result: true means one shared instance, false means one
     * per worker.
     */
    public static final boolean APPLICATION_SINGLETON = true;
    public static final boolean WORKER_LOCAL = false;
    
    @Override
    public default Type getType() {
        return Type.RESOURCE;
    }
    
}
