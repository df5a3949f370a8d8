package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.extension.VoltDataTrigger;

/**
 * This builder allows creating endpoints of pipeline by emitting results to other streams 
 * which are not directly part of GaldeVo stream but to fulfill that a composite function may lead 
 * to one (see {@link VoltOpenStreamBuilder#terminateWithEmitter(VoltDataEmitter)}). 
 *
 *
 * @param <R>
 */
public interface VoltDataStreamBuilder<R, T extends VoltDataTrigger> {

    /**
     * Instructs the stream to output its result to a {@link VoltDataEmitter} associated to this {@code DataTrigger}.
     * You need to have a matching {@code VoltDataEmitter} configured 
     * 
     * @param trigger is an instance of {@link VoltDataTrigger} which upon invocation, triggers the associated {@link VoltDataEmitter}
     * @return an instance of {@link VoltOpenStreamBuilder}
     */
    VoltOpenStreamBuilder<R> emit(T trigger);

    /**
     * Instructs the stream to output its result to a {@link VoltDataEmitter} associated to this {@code DataTrigger} with a user specified name of the stream.
     * You need to have a matching {@code VoltDataEmitter} configured.
     * 
     * @param name is the name the stream should get. It is used for naming the operator and for metrics.
     * @param trigger is an instance of {@link VoltDataTrigger} which upon invocation, triggers the associated {@link VoltDataEmitter}
     * @return an instance of {@link VoltOpenStreamBuilder}
     */
    VoltOpenStreamBuilder<R> emit(String name, T trigger);

}
