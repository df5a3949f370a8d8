package org.galdevo.stream.execution.interpolation;

/**
 * Core interface for parameter interpolation.
 */
public interface InterpolationService {
    /**
     * No-op implementation that returns input unchanged.
     */
    InterpolationService NO_OP = input -> input;

    /**
     * Interpolates parameters in the given object.
     *
     * @param object the object to interpolate (can be any type)
     * @return the interpolated object
     */
    Object tryInterpolate(Object object);

    /**
     * Shuts down the interpolation service and releases any resources.
     * <p>
     * This method should be called when the service is no longer needed.
     * </p>
     */
    default void shutdown() {
    }
}
