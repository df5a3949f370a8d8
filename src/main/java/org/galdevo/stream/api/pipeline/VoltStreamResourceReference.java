/*
 * Resolves named pipeline resources against the configurator of an ExecutionContext at run time.
 * References from fromName can be resolved untyped through get(context), while those from
 * namedType keep only the name and must use the typed get(context, clazz), because the default
 * untyped get throws.
 */
package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;

public interface VoltStreamResourceReference<C> {
    
    static public VoltStreamResourceReference<?> fromName(String name) {
        return new VoltStreamResourceReference<Object>() {

            @Override
            public VoltStreamResource.ResourceRef<Object> get(ExecutionContext context) {
            	// The cast is unchecked, so a wrong element type surfaces only where the caller
            	// uses the value.
            	@SuppressWarnings("unchecked")
            	VoltStreamResource.ResourceRef<Object> res = (VoltStreamResource.ResourceRef<Object>) context.configurator().getResource(name);
                return res;
            }

            @Override
            public String name() {
                return name;
            }
        };
    }

    static public <Z> VoltStreamResourceReference<Z> namedType(String name, Class<Z> clazz) {
        return new VoltStreamResourceReference<Z>(){

            @Override
            public String name() {
                return name;
            }
            
        };
    }
    
    public default <U> VoltStreamResource.ResourceRef<U> get(ExecutionContext context) {
        throw new UnsupportedOperationException("Reserved for resource referenced by name only");
    }
    
    /**
     * Works for both factories because it needs only name().
     */
    public default <U> VoltStreamResource.ResourceRef<U> get(ExecutionContext context, Class<U> clazz) {
        return context.configurator().getResourceAs(name(), clazz);
    }

    public String name();
    
}
