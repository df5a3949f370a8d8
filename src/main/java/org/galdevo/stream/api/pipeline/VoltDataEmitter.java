package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.VoltDataTrigger;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;

/**
 * This is an interface for end-of-pipeline functions or derivations of it. 
 * Its implementations use the emitted data 
 *
 */
public interface VoltDataEmitter<I, R, T extends VoltDataTrigger> extends VoltStreamSink<I> {

    /**
     * Configures an upstream {@link VoltStreamSource} with the specified 
     * {@link VoltDataTrigger}.
     * 
     * @param trigger is the trigger the source is configured for
     * @return the configurator of the source
     */
    VoltStreamSourceConfigurator<R> configureSourceFor(T trigger);

    /**
     * This call back method gets called to indicate this Emitter is configured with all possible source 
     * <p>
     * Implementation would rather acquire any necessary resources and initialize their objects. 
     * 
     * @param context is an instance of {@link ExecutionContext} which should be non-blocking and shoud not
     *                hold any state
     */
    default public void configuredAllChildStreams(ExecutionContext context) {
        // Nothing is done by default, so emitters that need no setup once all sources are
        // configured can leave this out.
        return;
    }

}
