package org.galdevo.stream.execution;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.galdevo.metrics.v1.api.NoopObserverCreator;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.OperatorConfigurator;
import org.galdevo.stream.api.extension.SingleOperatorProducer;
import org.galdevo.stream.api.extension.VoltStream;
import org.galdevo.stream.api.pipeline.VoltDataEmitter;
import org.galdevo.stream.api.pipeline.VoltPipeline;
import org.galdevo.stream.execution.scheduler.SameThreadStreamScheduler;
import org.galdevo.stream.execution.scheduler.StreamScheduler;
import org.galdevo.stream.extension.ConfigurableSinkProducer;
import org.galdevo.stream.extension.ConfigurableSourceProducer;

/**
 * Testing utility for streaming applications. It runs a pipeline once in the calling thread and
 * gives access to the values traced while the stream was running.
 */
public final class TestVoltEnvironment extends VoltEnvironmentAdapter {

    /**
     * Trace names reuse the operator type names; the run stream traces sink values and the first
     * function's output under them.
     */
    public static final String SOURCE = Operator.Type.SOURCE.name();
    public static final String SINK = Operator.Type.SINK.name();

    private final ExecutionContextMock.ExecutionContextStubbing executionContextStubbing;

    /**
     * Obtains a new root instance with an empty pipeline and no configuration.
     * @return a new bootstrapped instance
     */
    public static TestVoltEnvironment get() {
        // An empty pipeline that defines no stream.
        return get(stream -> {});
    }

    public static TestVoltEnvironment get(VoltPipeline pipeline) {
        return get(pipeline, Map.of());
    }

    /**
     * Obtains a new root instance populated with the given pipeline and configuration.
     * @param configuration configuration used with the operator producers
     * @return a new bootstrapped instance
     */
    public static TestVoltEnvironment get(VoltPipeline pipeline, Map<String, Object> configuration ) {
        return new TestVoltEnvironment(pipeline, configuration);
    }

    private final Map<String, List<TraceValue>> traces;
    private final VoltPipeline pipeline;
    private final EnvBootstrapConfiguration bootstrapConfiguration;

    private ExecutableStream lastExecutableStream;

    /**
     * Uses a same-thread scheduler, so execute() runs the stream in the calling thread before
     * returning.
     */
    private TestVoltEnvironment(VoltPipeline pipeline, Map<String, Object> configuration ) {
        super(new NoopObserverCreator(), new GlobalConfigurationContext(configuration), new SameThreadStreamScheduler());

        traces = new HashMap<>();
        bootstrapConfiguration = new EnvBootstrapConfiguration();
        this.pipeline = pipeline;
        // The mock is installed last, after all fields it may read are set.
        executionContextStubbing = ExecutionContextMock.mockAndSetTo(this);
    }

    /**
     * Execute the specified pipeline.
     */
    public void execute() {
        execute(this.pipeline);
    }

    /**
     * Builds the stream without scheduling or running it.
     */
    public VoltStream createStream() {
        super.execute(pipeline);
        return this.streamBuilder;
    }

    @Override
    void execute(VoltPipeline pipeline) {
        // Compiles the pipeline, then schedules and runs the resulting stream once.
        super.execute(pipeline);
        // Each execute replaces the stream that stopProcessor will stop.
        lastExecutableStream = scheduler.schedule(this, streamBuilder);
        lastExecutableStream.run();
        runChildStreams(streamBuilder);
        ((InTestSingleRunStream) lastExecutableStream).destroyResourcesIfCommitted();
    }

    /**
     * The streams started by the emitter's triggers run after it, in the same way, at every level.
     * The emitter is told once the sources of all its child streams are configured.
     */
    private void runChildStreams(CollectingStream parent) {
        if (parent.getChildStreams().isEmpty()) {
            return;
        }
        final List<ExecutableStream> children = parent.getChildStreams().stream()
                .map(child -> scheduler.schedule(this, child))
                .toList();
        parent.getSink().configure(this).stream()
                .filter(VoltDataEmitter.class::isInstance)
                .forEach(emitter -> ((VoltDataEmitter<?, ?, ?>) emitter).configuredAllChildStreams(getExecutionContext()));
        children.forEach(ExecutableStream::run);
        parent.getChildStreams().forEach(child -> runChildStreams((CollectingStream) child));
    }

    /**
     * Returns the execution context stubbing created for this instance.
     *
     * @return the execution context stubbing.
     */
    public ExecutionContextMock.ExecutionContextStubbing getExecutionContextStubbing() {
        return executionContextStubbing;
    }

    /**
     * Stage verifier.
     *
     * @return true if one or more steps of analyzing stage was short-circuited using the
     * {@link ExecutionContext#execution()}
     */
    public boolean stageHadBeenShortCircuited() {
        return executionContextStubbing.stageHadBeenShortCircuited();
    }

    /**
     * Stage verifier.
     *
     * @return true if one or more steps of analyzing stage was cancelled using the
     * {@link ExecutionContext#execution()}
     */
    public boolean stageHadBeenCancelled() {
        return executionContextStubbing.stageHadBeenCancelled();
    }

    /**
     * Registers a producer of sources for the given configurator class.
     *
     * @param key    the environment key to register the provider
     * @param producer the source provider to register
     * @param <C>    the type of the configuration for the source
     */
    public <C extends OperatorConfigurator> void register(Class<C> key, ConfigurableSourceProducer<C> producer) {
        LOG.info("Registering source for {}", key);
        // Wrapping lets source and sink producers share the single-operator register method.
        final SingleOperatorProducer<C> wrapper = c -> {
            return producer.produce(c);
        };
        register(key, wrapper);
    }

    public <C extends OperatorConfigurator> void register(Class<C> key, ConfigurableSinkProducer<C> producer) {
        LOG.info("Registering sink for {}", key);
        final SingleOperatorProducer<C> wrapper = c -> {
            return producer.produce(c);
        };
        register(key, wrapper);
    }

    /**
     * Throws a NullPointerException if nothing has been executed yet, and a ClassCastException if
     * the scheduler produced a different stream type.
     */
    public void stopProcessor() {
        Objects.requireNonNull((InTestSingleRunStream) lastExecutableStream).leave();
    }

    /**
     * @return the names of all emitter names staged.
     */
    public Set<String> getTraceableNames() {
        // A live view: names added by later runs appear in it.
        return traces.keySet();
    }

    /**
     * This method allows you to obtain a {@link List} of emitted values for a specified trace point name.
     * It is up to you for deciding what to do with them, for example testing each value, accumulate them
     * into a new list or to ignore them...
     *
     * @param traceName the name of the staged emitter point.
     * @return the list of emitted values for a specified trace point name.
     */
    public List<TraceValue> getTraces(String traceName) {
        // An unknown name yields an empty list instead of null.
        List<TraceValue> traces = this.traces.getOrDefault(traceName, Collections.emptyList());
        return Collections.unmodifiableList(traces);
    }

    /**
     * This method allows you to obtain a {@link List} of emitted values for a specified trace name.
     * It is up to you for deciding what to do with them, for example testing each value, accumulate them
     * into a new list or to ignore them...
     *
     * @param traceName the trace name.
     * @return the list of emitted values for a specified trace point name.
     */
    public List<Object> getEmittedValuesFor(String traceName) {
        List<TraceValue> traces = getTraces(traceName);
        // Returns a list that cannot be modified.
        return traces.stream().map(TraceValue::getValue).toList();
    }

    /**
     * This method allows you to obtain a {@link List} of emitted values for a specified trace point name.
     * It is up to you for deciding what to do with them, for example testing each value, accumulate them
     * into a new list or to ignore them...
     *
     * @param traceName the name of the staged trace point.
     * @param <T>       the type of value
     * @return the list of emitted values for a specified trace point name.
     */
    public <T> List<T> getEmittedValuesFor(String traceName, Class<T> clazz) {
        List<TraceValue> traces = getTraces(traceName);
        // Values of other types are dropped silently, and a null value throws on getClass.
        return traces.stream()
                .filter(item -> clazz.isAssignableFrom(item.value.getClass()))
                .map(item -> clazz.cast(item.value))
                .collect(Collectors.toList());
    }

    /**
     * Called by the trace execution context if the given {@code name} has been traced.
     * This method is called by the in test execution context, please do not use it unless you have a
     * specific reason.
     * @param name the trace name
     * @param timestamp the capture time of the value
     * @param value the emitted value
     */
    public void recordTrace(String name, long timestamp, Object value) {
        // Traces accumulate across runs and are never cleared here, so repeated executes append to
        // the same lists.
        traces.computeIfAbsent(name, key -> new ArrayList<>())
                .add(new TraceValue(timestamp, value));
        LOG.trace("{} emitted value {}", name, value);
    }

//------------------------------------------------------------------------------------------------
// Overrides
//------------------------------------------------------------------------------------------------

    @Override
    VoltEnvironmentInternal cloneEnvironment(ExecutionContext context, StreamScheduler scheduler) {
        setExecutionContext(context);
        return this;
    }

    @Override
    void crash(Throwable cause) {
        crash(cause, "Caught illegal state");
    }

    /**
     * Throws instead of stopping the process, so a test fails with an AssertionError that carries
     * the original cause.
     */
    @Override
    void crash(Throwable t, String format, Object... params) {
        // format and params follow String.format rules; a mismatched pattern throws before the log
        // line is written.
        String cause = String.format(format, params);
        LOG.error("Simulating crash - Processor encountered illegal state and must crash now - cause is {}", cause);
        throw new AssertionError(t);
    }

//------------------------------------------------------------------------------------------------
// Configuration Methods
//------------------------------------------------------------------------------------------------

    /**
     * Sets circuit breaker delay duration. This setting dictates the duration of the delay between
     * each time the circuit breaker threshold has been exceeded.
     * @param delay circuit breaker delay duration
     * @return This instance
     */
    public TestVoltEnvironment setCircuitBreakerRetryDelay(Duration delay) {
        bootstrapConfiguration.retryDelay = delay;
        return this;
    }

    /**
     * Sets circuit breaker timeout duration, while the circuit breaker is active (
     * it means error threshold has been exceeded).
     *
     * @param timeout circuit breaker timeout duration
     * @return This instance
     */
    public TestVoltEnvironment setCircuitBreakerRetryTimeout(Duration timeout) {
        bootstrapConfiguration.retryTimeout = timeout;
        return this;
    }

    /**
     * Sets circuit breaker error threshold. Upon exceeding this value, the circuit breaker is activated.
     *
     * @param threshold error threshold value
     * @return This instance
     */
    public TestVoltEnvironment setCircuitBreakerRetryThreshold(long threshold) {
        bootstrapConfiguration.threshold = threshold;
        return this;
    }

    /**
     * Sets source max idle timeout. After this duration, if no data is polled, the source initiates
     * shutdown procedure.
     *
     * @param timeout source max idle timeout
     * @return This instance
     */
    public TestVoltEnvironment setSourceIdleTimeout(Duration timeout) {
        bootstrapConfiguration.sourceIdleTimeout = timeout;
        return this;
    }

    /**
     * Sets maximum acceptable async committing timeout.
     * @param timeout acceptable async committing timeout
     * @return This instance
     */
    public TestVoltEnvironment setAsyncCommitTimeout(Duration timeout) {
        bootstrapConfiguration.asyncCommitTimeout = timeout;
        return this;
    }

    /**
     * Sets maximum acceptable graceful shutdown timeout.
     * @param timeout acceptable graceful shutdown timeout
     * @return This instance
     */
    public TestVoltEnvironment setShutdownTimeout(Duration timeout) {
        bootstrapConfiguration.shutdownTimeout = timeout;
        return this;
    }

    /**
     * Resets all bootstrap configurations to default values.
     */
    public void resetBootstrapConfiguration() {
        bootstrapConfiguration.retryDelay = DEFAULT_CIRCUIT_BREAKER_RETRY_DELAY;
        bootstrapConfiguration.retryTimeout = DEFAULT_CIRCUIT_BREAKER_RETRY_TIMEOUT;
        // Matches the field default of 100 below.
        bootstrapConfiguration.threshold = 100;
        bootstrapConfiguration.sourceIdleTimeout = DEFAULT_SOURCE_MAX_IDLE_TIMEOUT;
        bootstrapConfiguration.asyncCommitTimeout = DEFAULT_ASYNC_COMMIT_TIMEOUT;
        bootstrapConfiguration.shutdownTimeout = DEFAULT_GRACEFUL_SHUTDOWN_TIMEOUT;
    }

//------------------------------------------------------------------------------------------------
// Accessors
//------------------------------------------------------------------------------------------------

    public Class<? extends VoltPipeline> getPipelineClass() {
        return pipeline.getClass();
    }

    /**
     * The live object is returned, so later setter calls are seen by holders of this reference.
     */
    public VoltEnvironment.BootstrapConfiguration getConfiguration() {
        // Do not return null, allow test environment to modify bootstrap configuration on the fly.
        return bootstrapConfiguration;
    }

//------------------------------------------------------------------------------------------------
// Nested Classes
//------------------------------------------------------------------------------------------------

    public static class TraceValue {

        private final long captureTime;
        private final Object value;

        private TraceValue(long captureTime, Object value) {
            this.captureTime = captureTime;
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "TraceValue{" +
                    "captureTime=" + captureTime +
                    ", value=" + value +
                    '}';
        }
    }

    /**
     * Fields start at the same defaults that resetBootstrapConfiguration restores.
     */
    private static class EnvBootstrapConfiguration implements VoltEnvironment.BootstrapConfiguration {
        private long threshold = 100L;
        private Duration retryDelay = DEFAULT_CIRCUIT_BREAKER_RETRY_DELAY;
        private Duration retryTimeout = DEFAULT_CIRCUIT_BREAKER_RETRY_TIMEOUT;
        private Duration sourceIdleTimeout = DEFAULT_SOURCE_MAX_IDLE_TIMEOUT;
        private Duration asyncCommitTimeout = DEFAULT_ASYNC_COMMIT_TIMEOUT;
        private Duration shutdownTimeout = DEFAULT_GRACEFUL_SHUTDOWN_TIMEOUT;

        public long getCircuitBreakerThreshold() {
            return threshold;
        }

        public Duration getCircuitBreakerRetryDelay() {
            return retryDelay;
        }

        public Duration getCircuitBreakerRetryTimeout() {
            return retryTimeout;
        }

        public Duration getMaxIdleSourceTimeout() {
            return sourceIdleTimeout;
        }

        public Duration getAsyncCommitTimeout() {
            return asyncCommitTimeout;
        }

        public Duration getShutdownTimeout() {
            return shutdownTimeout;
        }
    }

}
