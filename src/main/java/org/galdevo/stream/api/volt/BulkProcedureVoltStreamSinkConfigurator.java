/*
 * Holds the settings for a sink that sends records to a GaldeVo procedure in batches: the
 * procedure name and a buffer name derived from it, batch size, flush interval, exception handler,
 * and a VoltClientConfigurator for connection details. Construction first reads the default path
 * through autoConfigureBuilder, and configure(path) can layer another path on top. On each pass
 * the client configurator reads its keys before the procedure, maxBatchSize and flushInterval keys
 * are read. Setters called after construction override whatever the configuration supplied.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Configures a sink that writes through a GaldeVo procedure in batches, read from
 * "sink.galdevo.bulk" when present.
 */
public class BulkProcedureVoltStreamSinkConfigurator<I> implements VoltStreamSinkConfigurator<I> {

    public static final String DEFAULT_CONFIG_PATH = "sink.galdevo.bulk";
    public static final int DEFAULT_BATCH_SIZE = 100_000;
    public static final int DEFAULT_FLUSH_INTERVAL = 1;

    /**
     * One client configurator per sink. getClientConfigurator hands out this same instance, so
     * response-side configurators see its hosts and credentials.
     */
    private final VoltClientConfigurator<VoltClientConfigurator> clientConfigurator;
    private String remoteProcedureName;
    /**
     * Always derived from the procedure name in withProcedureName and never set on its own.
     */
    private String remoteBufferName;

    public static BulkProcedureVoltStreamSinkConfigurator<Object[]> aSink() {
        return new BulkProcedureVoltStreamSinkConfigurator<>();
    }

    public static BulkProcedureVoltStreamSinkConfigurator<Object[]> aSink(String procedureName) {
        return new BulkProcedureVoltStreamSinkConfigurator<>(procedureName);
    }

    private int maxBatchSize = DEFAULT_BATCH_SIZE;
    private int flushInterval = DEFAULT_FLUSH_INTERVAL;
    private ExceptionHandler exceptionHandler;

    public BulkProcedureVoltStreamSinkConfigurator() {
        this.clientConfigurator = new VoltClientConfigurator<>();
        autoConfigureBuilder();
    }

    public BulkProcedureVoltStreamSinkConfigurator(String procedureName) {
        // this() runs autoConfigureBuilder first, so the name given here replaces any procedure
        // read from the default path.
        this();
        withProcedureName(procedureName);
    }

    public String getRemoteProcedureName() {
        return remoteProcedureName;
    }

    public String getRemoteBufferName() {
        return remoteBufferName;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> withClient(Consumer<VoltClientConfigurator<VoltClientConfigurator>> configurator) {
        configurator.consume(clientConfigurator);
        return this;
    }

    public VoltClientConfigurator<VoltClientConfigurator> getClientConfigurator() {
        return clientConfigurator;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> withProcedureName(String procedureName) {
        procedureName = Property.extractSafe(procedureName);
        this.remoteProcedureName = procedureName;
        // The name is lower-cased and given a suffix, e.g. "Orders" becomes "orders_buffer".
        this.remoteBufferName = this.remoteProcedureName.toLowerCase()+"_buffer";
        return this;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> withMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
        return this;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> withFlushInterval(Duration interval) {
        // Stored as int milliseconds: Duration.ofSeconds(2) gives 2000, and a duration longer than
        // Integer.MAX_VALUE milliseconds wraps on the cast.
        this.flushInterval = (int) interval.toMillis();
        return this;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public BulkProcedureVoltStreamSinkConfigurator<I> configure(String path) {
        // Unlike autoConfigureBuilder, an absent path is an error here rather than a no-op.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path: "+path+", check your helm configuration");
        }
        configureBuilder(path);
        return this;
    }

    public void autoConfigureBuilder() {
        if (getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    void configureBuilder(String path) {
        // Client keys are read first, and the returned configuration is the same object that was
        // passed in.
        Configuration configuration = clientConfigurator.configureBuilder(path, getConfiguration());

        var procedureName = configuration.findByPath(path, "procedure");
        if (procedureName.hasValue()) {
            withProcedureName(procedureName.asString());
        }
        // Absent keys keep the current value, so defaults or earlier setter calls survive. The
        // flushInterval value is stored as read, with no Duration conversion.
        this.maxBatchSize = configuration.findByPath(path, "maxBatchSize").orElse(this.maxBatchSize);
        this.flushInterval = configuration.findByPath(path, "flushInterval").orElse(this.flushInterval);
    }
}
