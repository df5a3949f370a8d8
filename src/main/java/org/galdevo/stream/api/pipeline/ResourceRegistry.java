package org.galdevo.stream.api.pipeline;

/**
 * Registry of resources by name, where the first registration of a name wins.
 */
public interface ResourceRegistry {

    /**
     * Set a {@link VoltStreamResource} for a name if no previous resource with the same name was added.
     * Returns true if the value was successfully set.
     * @param resourceName is the name of the resource
     * @param resource is the resource to register
     * @return true if the resource was set
     */
    boolean putIfAbsent(String resourceName, Object resource);

    /**
     * Called to release what the registry holds.
     */
    void destroy();

}
