package org.galdevo.stream.api.pipeline;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;

/**
 * This {@code VoltStreamBuilder} is to build streaming jobs
 *
 */
public interface VoltStreamBuilder {

    /**
     * Sets the name of the stream definition.
     * 
     * @param name the name for the stream definition
     * @return the builder
     */
	VoltStreamBuilder withName(String name);

    /**
     * Starts the stream by consuming from the given {@link VoltStreamSource}.
     *
     * @param source is the source to consume from
     * @return the modified builder
     */
    <T> VoltOpenStreamBuilder<T> consumeFromSource(VoltStreamSource<T> source);

    /**
     * A stream source in stream computation model is an abstraction of an data acquisition from an
     * external system. This starts the stream by consuming from the source configured by the given configurator.
     *
     * @param configurator is a {@link VoltStreamSourceConfigurator} defining the source to consume from
     * @return the modified builder
     */
    <T> VoltOpenStreamBuilder<T> consumeFromSource(VoltStreamSourceConfigurator<T> configurator);

    /**
     * Configures the exception handler for this stream instance.
     * 
     * @return an instance of exception handler builder
     */
    org.galdevo.stream.api.pipeline.ExceptionHandlerBuilder onError();
   
    /**
     * Configures the stream using the given {@link StreamConfigurator}.
     * 
     * @param configurator is the caller-defined configurator to applying configuration
     * @return the caller builder object
     */
    public VoltStreamBuilder configureStream(StreamConfigurator configurator);

    /**
     * Configures a resource of type {@code configurationType}. The configuration 
     * can be applied using the lambda expression configurator.
     * 
     * @param name is the name of the resource
     * @param configurationType is the type of {@link VoltStreamResourceConfigurator} to apply in the pipeline 
     * @param lambdaConfigurator is applied to the configurator instance
     * @return the caller builder object
     */
    <C extends VoltStreamResourceConfigurator> VoltStreamBuilder configureResource(String name, Class<C> configurationType, Consumer<C> lambdaConfigurator);

    /**
     * Configures an internal configuration instance of type {@code configurationType} which is defined in the pipeline.
     */
    <C extends VoltStreamResourceConfigurator> VoltStreamBuilder configureResource(String name, Class<C> configurationType);

    /**
     * Add new defined {@link VoltStreamResource} and associate it with a name such 
     * that it can be referred to empower the UDFs. 
     * @param name is the name of the resource
     * @param configuration is the resource
     * @return the caller builder object
     */
    <T> VoltStreamBuilder addResource(String name, VoltStreamResource<T> configuration);

    /**
     * Add new defined {@link VoltStreamResource} and associate it with a name such 
     * that it can be referred to empower the UDFs. 
     * @param name is the name of the resource
     * @param configurator is the configurator of the resource
     * @return the caller builder object
     */
    VoltStreamBuilder addResource(String name, VoltStreamResourceConfigurator configurator);

    /**
     * Returns an instance of {@link ExecutionContext}. New resources can be added to 
     * context and referenced within the pipeline. To do that, the lambda method must apply to
     * {@link #configureStream(StreamConfigurator)} only.
     * @return an instance of {@link ExecutionContext}
     */
    ExecutionContext getExecutionContext();

}
