/*
 * Collects a stream definition through a fluent builder: a source, an ordered list of function
 * steps, a terminal sink, named extra sinks, named resources, an exception handler and child
 * streams. consumeFromSource resets the steps and children and hands the shared steps list to an
 * OpenedStream, so steps added downstream land in this object; the sink is set afterwards through
 * terminateWithSink. createChildStream builds nested definitions that take the parent's
 * environment and handler, and validate walks the whole tree, requiring a source and a sink in
 * each stream. The getters then expose the collected parts to whatever runs the stream.
 */
package org.galdevo.stream.execution;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltStream;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.ExceptionHandlerBuilder;
import org.galdevo.stream.api.pipeline.StreamConfigurator;
import org.galdevo.stream.api.pipeline.VoltOpenStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltStreamBuilder;
import org.galdevo.stream.api.pipeline.VoltStreamResource;
import org.galdevo.stream.api.pipeline.VoltStreamSink;
import org.galdevo.stream.api.pipeline.VoltStreamSource;

/**
 * Represents main {@link VoltStream} object providing configuration
 * and composition capabilities
 */
class CollectingStream implements VoltStreamBuilder, VoltStream, ExceptionHandlerBuilder {
    protected static final Logger LOG = LoggerFactory.getLogger("STREAM");
    /**
     * Fallback used until setExceptionHandler installs another handler, and it only logs. The
     * warning carries the record count and the throwable's toString. The stack trace, and the
     * failed records when there are any, appear only at DEBUG level, so nothing else is done with
     * the failed records.
     */
    private static final ExceptionHandler DEFAULT_EXCEPTION_HANDLER = (records, env, throwable) -> {
        LOG.warn(
                "Failed while processing {} records, cause is: {}. Enable DEBUG log level for more information" +
                        " or override default pipeline's exception handler to process failed records.",
                records.size(), throwable.toString());
        if (LOG.isDebugEnabled()) {
            LOG.debug("Detailed stacktrace", throwable);
            if (!records.isEmpty()) {
                LOG.debug("Failed records {}", records);
            }
        }
    };
    /**
     * Shared with child streams: the private constructor passes the parent's instance, so the
     * configuration context and execution context are common to the whole tree.
     */
    private final VoltEnvironmentAdapter environment;
    /**
     * Ordered function steps. The same list object is handed to OpenedStream and returned live by
     * getSteps, so it is only ever cleared, never replaced.
     */
    private final List<VoltStreamFunctionConfigurator<?, ?>> steps;
    /**
     * Extra sinks keyed by name; a repeated name replaces the earlier configurator.
     */
    private final Map<String, VoltStreamSinkConfigurator<?>> additionalSinkConfigurators = new HashMap<>();
    // collect child streams
    private final List<VoltStream> childStreams = new ArrayList<>();
    // collect named resources
    private final Map<String, VoltStreamResourceConfigurator> resources
            = new HashMap<>();
    /**
     * Default name, kept only by the public constructor; child streams always receive an explicit
     * one.
     */
    private String name = "Volt Stream";
    /**
     * Both stay null until configured, and validate rejects a stream missing either.
     */
    private VoltStreamSourceConfigurator<?> source;
    private VoltStreamSinkConfigurator<?> sink;
    // define default exception handler but allow to override it later
    private ExceptionHandler exceptionHandler;
    /**
     * Null until configureStream is called; only read back through getStreamConfigurator.
     */
    private StreamConfigurator streamConfigurator;

    CollectingStream(VoltEnvironmentAdapter environment) {
        this.environment = environment;
        this.steps = new ArrayList<>();
        // Starting from the shared default lets setExceptionHandler tell, by identity, whether a
        // handler was already chosen.
        this.exceptionHandler = DEFAULT_EXCEPTION_HANDLER;
    }

    private CollectingStream(String name, CollectingStream parent) {
        this.name = name;
        this.steps = new ArrayList<>();
        // Copies the parent's current handler. A child created after the parent set its own
        // handler therefore cannot replace it through setExceptionHandler, while a child created
        // earlier keeps the default and still can.
        this.exceptionHandler = parent.exceptionHandler;
        this.environment = parent.environment;
    }

    public VoltStreamBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public <T> VoltOpenStreamBuilder<T> consumeFromSource(VoltStreamSource<T> source) {
        // Wraps a ready source as a configurator that ignores the environment and yields the
        // source as its single operator.
        return consumeFromSource(new VoltStreamSourceConfigurator<T>() {
            @Override
            public List<Operator> configure(VoltEnvironment environment) {
                return List.of(source);
            }
        });
    }

    public <T> VoltOpenStreamBuilder<T> consumeFromSource(VoltStreamSourceConfigurator<T> configurator) {
        // OpenedStream appends to this same list, so calling consumeFromSource again discards the
        // steps added through an earlier opened stream, and the child streams of an earlier
        // definition.
        steps.clear();
        childStreams.clear();
        this.source = configurator;
        return new OpenedStream<>(this, steps, environment);
    }

    <O> void terminateWithSink(VoltStreamSink<O> sink) {
        terminateWithSink(new VoltStreamSinkConfigurator<O>() {
            @Override
            public List<Operator> configure(VoltEnvironment context) {
                return List.of(sink);
            }
        });
    }

    <O> void terminateWithSink(VoltStreamSinkConfigurator<O> configurator) {
        // A later call replaces the earlier sink.
        this.sink = configurator;
    }

    public ExceptionHandlerBuilder onError() {
        // Returns this same object as an ExceptionHandlerBuilder, so handlers and named sinks
        // registered through it belong to this stream.
        return this;
    }

    public VoltStreamBuilder addResource(String resourceName, VoltStreamResourceConfigurator configurator) {
        // A resource registered again under the same name replaces the earlier one, including one
        // set by configureResource.
        resources.put(resourceName, configurator);
        return this;
    }

    public <T> VoltStreamBuilder addResource(String resourceName, VoltStreamResource<T> resource) {
        this.resources.put(resourceName, new VoltStreamResourceConfigurator() {
            @Override
            public List<Operator> configure(VoltEnvironment context) {
                return List.of(resource);
            }
        });
        return this;
    }

    public VoltStreamBuilder configureStream(StreamConfigurator configurator) {
        this.streamConfigurator = configurator;
        return this;
    }

    public <C extends VoltStreamResourceConfigurator> VoltStreamBuilder configureResource(String resourceName,
                                                                                         Class<C> configuratorClass) {
        return configureResource(resourceName, configuratorClass, configurator -> {});
    }

    public <C extends VoltStreamResourceConfigurator> VoltStreamBuilder configureResource(String resourceName,
                                                                                         Class<C> configuratorClass,
                                                                                         Consumer<C> consumer) {
        try {
            // First, try to configure the resource by calling the configurator's
            // "configureBuilder" method reflectively with the resource's configuration part.
            // If the class has no such method, fall back to just instantiating the class.
            Method configureBuilder = configuratorClass.getDeclaredMethod("configureBuilder", Configuration.class);
            // Looked up from the configuration context with the path "resources", the key "name"
            // and resourceName; a runtime error from this lookup propagates unchanged.
            Configuration.ConfigurationPart bySubpathExpression = environment.configurationContext
                    .findByPathWithExpression("resources", "name", resourceName);
            C instance = configuratorClass.newInstance();
            configureBuilder.invoke(instance, bySubpathExpression);
            // The consumer runs after configureBuilder, so it sees the configured instance and can
            // adjust it before it is registered.
            consumer.consume(instance);
            resources.put(resourceName, instance);
        } catch (InvocationTargetException e) {
            // configureBuilder itself failed; its error is passed on instead of an unconfigured
            // instance taking its place.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Reached when configureBuilder is absent or reflective instantiation failed.
            // Instantiation is tried once more, and any failure now is wrapped in a
            // RuntimeException.
            try {
                C instance = configuratorClass.newInstance();
                consumer.consume(instance);
                resources.put(resourceName, instance);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return this;
    }

    public ExecutionContext getExecutionContext() {
        return environment.getExecutionContext();
    }

    /**
     * This stream is checked before its children, so a missing source or sink on the parent is
     * reported under the parent's own name first.
     */
    public void validate() {
        if (source == null) {
            throw new VoltEnvironment.VoltStreamException(
                    "Stream definition is missing a source. " + "Could not instantiate a stream: '" + name + "'");
        }
        if (sink == null) {
            throw new VoltEnvironment.VoltStreamException(
                    "Stream definition is missing a sink. "
                            + "Could not instantiate a stream: '" + name + "'");
        }
        try {
            // Each child is validated recursively; the cast holds because createChildStream only
            // adds CollectingStream instances. The first failing child stops the walk, and its
            // exception becomes the cause of one naming this parent, so a grandchild's failure
            // arrives wrapped twice.
            childStreams.forEach(stream -> ((CollectingStream) stream).validate());

        } catch (Exception e) {
            throw new VoltEnvironment.VoltStreamException("Could not instantiate a stream: '" + name + "'", e);
        }
    }

    @Override
    public VoltStreamSourceConfigurator<?> getSource() {
        return source;
    }

    @Override
    public VoltStreamSinkConfigurator<?> getSink() {
        return sink;
    }

    @Override
    public List<VoltStreamFunctionConfigurator<?, ?>> getSteps() {
        // Returns the live list, not a copy.
        return steps;
    }

    @Override
    public Map<String, VoltStreamSinkConfigurator<?>> getAdditionalSinks() {
        // Read-only view: callers see later addNamedSink calls but cannot change the map.
        return Collections.unmodifiableMap(additionalSinkConfigurators);
    }

    public String getName() {
        return name;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public List<VoltStream> getChildStreams() {
        // Live list, which consumeFromSource clears.
        return childStreams;
    }

    public Map<String, VoltStreamResourceConfigurator> getNamedResources() {
        // Live map that later addResource and configureResource calls keep changing.
        return resources;
    }

    public ExceptionHandlerBuilder setExceptionHandler(ExceptionHandler handler) {
        // Identity check against the default: only the first custom handler is installed, and
        // later ones are only logged.
        if (exceptionHandler == DEFAULT_EXCEPTION_HANDLER) {
            this.exceptionHandler = handler;
        } else {
            LOG.warn("ExceptionHandler is already defined, there can be only one handler defined");
        }
        return this;
    }

    public <T> ExceptionHandlerBuilder addNamedSink(String sinkName, VoltStreamSink<T> sink) {
        VoltStreamSinkConfigurator<T> configurator = new VoltStreamSinkConfigurator<T>() {
            @Override
            public List<Operator> configure(VoltEnvironment environment) {
                return List.of(sink);
            }
        };
        return addNamedSink(sinkName, configurator);
    }

    public <T> ExceptionHandlerBuilder addNamedSink(
            String sinkName, VoltStreamSinkConfigurator<T> sinkConfigurator) {
        // The same name replaces the earlier sink.
        additionalSinkConfigurators.put(sinkName, sinkConfigurator);
        return this;
    }

    public StreamConfigurator getStreamConfigurator() {
        return streamConfigurator;
    }

    <R> VoltOpenStreamBuilder<R> createChildStream(
            String name,
            VoltStreamSourceConfigurator<R> sourceConfigurator) {
        // Create Child stream builder that inherits a parent settings
        CollectingStream childStream = new CollectingStream(name + childStreams.size(), this);
        // The child is registered before its source is set. Its name is the given prefix plus the
        // current child count, so prefix "branch" with two children already present gives
        // "branch2".
        childStreams.add(childStream);
        // Returns the child's open builder, so steps chained from it go to the child and not to
        // this stream.
        return childStream.consumeFromSource(sourceConfigurator);
    }

}
