/*
 * Base for environments that holds the observer creator, the current execution context and a
 * shutdown hook. Subclasses in this package implement running a pipeline, cloning with a new
 * context and scheduler, and crashing.
 */
package org.galdevo.stream.execution;

import org.galdevo.metrics.v1.api.ObserverCreator;
import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.pipeline.VoltPipeline;
import org.galdevo.stream.execution.scheduler.StreamScheduler;

public abstract class VoltEnvironmentInternal implements VoltEnvironment {

    protected final ObserverCreator observerCreator;
    /**
     * Stays null until setExecutionContext is called.
     */
    private ExecutionContext executionContext;
    protected Runnable shutdownHook;

    VoltEnvironmentInternal(ObserverCreator observerCreator) {
        this.observerCreator = observerCreator;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    void setExecutionContext(ExecutionContext context) {
        this.executionContext = context;
    }

    abstract void execute(VoltPipeline pipeline);
    /**
     * Yields a new environment bound to the given context and scheduler.
     */
    abstract VoltEnvironmentInternal cloneEnvironment(ExecutionContext context, StreamScheduler scheduler);
    abstract void crash(Throwable cause);
    abstract void crash(Throwable cause, String msg, Object... args);

    /**
     * Sets the shutdown hook, a runnable kept for cleaning up resources on shutdown.
     */
    public void setShutdownHook(Runnable shutdownHook) {
        // Only stores the hook, which subclasses can reach through the protected field.
        this.shutdownHook = shutdownHook;
    }
}
