/*
 * Keeps a registry that maps each configurator class to the producer building its operators. The
 * registry is filled in the constructor from source and sink providers found through
 * ServiceLoader, and register can add more entries. During configuration, lookup finds the
 * producer by the configurator's exact runtime class and asks it for the operators. execute has
 * the pipeline define itself on the collecting stream and then validates it, while
 * cloneRegistriesInto copies the registry into another environment.
 */
package org.galdevo.stream.execution;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.metrics.v1.api.ObserverCreator;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.ConfigurableOperatorProducer;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.SingleOperatorProducer;
import org.galdevo.stream.api.extension.StreamSinkProvider;
import org.galdevo.stream.api.extension.StreamSourceProvider;
import org.galdevo.stream.api.pipeline.VoltPipeline;
import org.galdevo.stream.execution.scheduler.StreamScheduler;

public abstract class VoltEnvironmentAdapter extends VoltEnvironmentInternal implements VoltEnvironment {

    protected static final Logger LOG = LoggerFactory.getLogger("STREAM");

    /**
     * Keys are exact classes, so a configurator whose class is only a subclass of a registered key
     * is not found.
     */
    private final Map<Class<?>, ConfigurableOperatorProducer<?>> operatorProducerRegistry = new HashMap<>();

    protected final StreamScheduler scheduler;
    final ExecutionContext.ConfigurationContext configurationContext;
    /**
     * Built during field initialization with a reference to this environment, before the
     * constructor body has run.
     */
    final CollectingStream streamBuilder = new CollectingStream(this);

    VoltEnvironmentAdapter(
        ObserverCreator observerCreator, ExecutionContext.ConfigurationContext configurationContext, StreamScheduler scheduler
    ) {
        super(observerCreator);
        this.configurationContext = configurationContext;
        this.scheduler = scheduler;
        // Two providers with the same configurator class make register throw, which aborts
        // construction of the environment.
        for (StreamSourceProvider provider : ServiceLoader.load(StreamSourceProvider.class)) {
            registerProvider(provider.configuratorClass(), provider.configClass(), provider.implementation());
        }
        for (StreamSinkProvider provider : ServiceLoader.load(StreamSinkProvider.class)) {
            registerProvider(provider.configuratorClass(), provider.configClass(), provider.implementation());
        }
    }

    /**
     * The operator of a provided component is made from the record its configurator builds, with
     * the implementation's constructor that takes the record, else with its no-arg constructor.
     */
    @SuppressWarnings("unchecked")
    private void registerProvider(Class<? extends OperatorConfigurator> configuratorClass, Class<? extends Record> configClass,
                                  Class<? extends Operator> implementation) {
        // The producer runs on every lookup, so each lookup builds a fresh config record and a new
        // operator instance.
        register((Class<OperatorConfigurator>) configuratorClass, (SingleOperatorProducer<OperatorConfigurator>) configurator -> {
            Object config = configurator.build();
            try {
                try {
                    return implementation.getConstructor(configClass).newInstance(config);
                } catch (NoSuchMethodException e) {
                    // When neither constructor exists, or instantiation fails, the
                    // ReflectiveOperationException is wrapped below in a VoltStreamException
                    // naming the class and the config.
                    return implementation.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new VoltEnvironment.VoltStreamException("Cannot create " + implementation.getName() + " from " + config, e);
            }
        });
    }

    @Override
    void execute(VoltPipeline pipeline) {
        // Validation must follow definition, because it checks what the pipeline has just added to
        // the collecting stream.
        pipeline.define(streamBuilder);
        streamBuilder.validate();
    }

    /**
     * @return a context for the configuration process of stream or data pipelines
     */
    public ExecutionContext.ConfigurationContext getConfigurationContext() {
        return configurationContext;
    }

    @Override
    public List<Operator> lookup(OperatorConfigurator configurator) {
        // Uses the concrete class of the configurator, not its declared type.
        Class<? extends OperatorConfigurator> key = configurator.getClass();
        ConfigurableOperatorProducer producer = operatorProducerRegistry.get(key);
        String missingProducer = "Cannot find a producer implementation for " + configurator +
            ", stream is misconfigured";
        // An unregistered configurator fails here with a NullPointerException carrying this
        // message instead of failing later.
        Objects.requireNonNull(producer, missingProducer);
        return producer.produceOperators(configurator);
    }

    /**
     * Registers the produce function for a configurator class.
     * During the configuration phase of a {@link org.galdevo.stream.api.VoltStream} or a
     * {@link org.galdevo.stream.api.pipeline.VoltDataPipeline} the Volt AK runtime will look for a registered
     * {@link ConfigurableOperatorProducer} function given an {@link OperatorConfigurator}.
     */
    @SuppressWarnings("unchecked")
    public <C extends OperatorConfigurator> void register(
        Class<C> key, ConfigurableOperatorProducer<C> producer
    ) {
        // Duplicates are rejected instead of replaced, so each configurator class has at most one
        // producer.
        if (operatorProducerRegistry.containsKey(key)) {
            throw new IllegalArgumentException("Key already exists in registry: " + key.getName());
        }
        LOG.debug("Registering producer for {}", key.getName());
        operatorProducerRegistry.put(key, producer);
    }

    public <C extends OperatorConfigurator> void register(
        Class<C> key, SingleOperatorProducer<C> producer
    ) {
        // Delegates to the general overload, so the same duplicate check and logging apply.
        register(key, (ConfigurableOperatorProducer<C>)producer);
    }

    /**
     * Copies all registries into the given environment.
     */
    synchronized void cloneRegistriesInto(VoltEnvironmentAdapter other) {
        // putAll skips the duplicate check and overwrites any entries the other environment
        // already has for the same keys; only this environment's monitor is held.
        other.operatorProducerRegistry.putAll(this.operatorProducerRegistry);
    }
}
