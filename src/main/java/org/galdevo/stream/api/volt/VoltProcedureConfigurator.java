/*
 * Collects the settings for calling a remote procedure through fluent with-methods that each
 * change the configurator and return it. The settings are client and topic endpoints as
 * "host:port" strings, the procedure name with buffer and topic names derived from it, batch size,
 * flush interval, retry count, exception handler and schema registry URL. Batch size and flush
 * interval default to system properties read once at class initialization, and retries defaults to
 * 3.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Property;

public class VoltProcedureConfigurator<I, O> implements VoltStreamFunctionConfigurator<I, O> {
    public static final int GALDEVO_CLIENT_PORT = 21212;
    /**
     * Resolves to "localhost:21212" unless the property gives another value.
     */
    public static final String DEFAULT_SINK_HOST = System.getProperty("voltsp.sink.volt.host", "localhost:" + GALDEVO_CLIENT_PORT);
    public static final int MAX_BATCH_SIZE = Integer.parseInt(System.getProperty("voltsp.sink.volt.batchSize", "100000"));
    public static final int FLUSH_INTERVAL = Integer.parseInt(System.getProperty("voltsp.sink.volt.flushInterval", "-1"));

    public static <I, O> VoltProcedureConfigurator<I, O> procedureCall(String procedureName) {
        return new VoltProcedureConfigurator<I, O>(procedureName);
    }

    /**
     * Endpoints live in hash sets, so adding the same pair twice keeps a single entry, and
     * insertion order is not kept.
     */
    private final Set<String> voltClientHostAndPorts = new HashSet<>();
    private final Set<String> voltTopicHostAndPorts = new HashSet<>();
    private String remoteProcedureName;
    private String remoteBufferName;
    private String remoteTopicName;
    private int maxBatchSize = MAX_BATCH_SIZE;
    private int flushInterval = FLUSH_INTERVAL;
    private ExceptionHandler exceptionHandler;
    private String schemaRegistryUrl;
    private int retries = 3;

    public VoltProcedureConfigurator(String procedureName) {
        this.withProcedureName(procedureName);
    }

    /**
     * Both arguments go through Property.extractSafe first. The port must then parse as an int, or
     * NumberFormatException is thrown. For example, host "db1" and port "21211" add "db1:21211".
     */
    public VoltProcedureConfigurator<I, O> withHostAndPort(String hostProperty, String portProperty) {
        String host = Property.extractSafe(hostProperty);
        int port = Integer.parseInt(Property.extractSafe(portProperty));
        this.voltClientHostAndPorts.add(host + ":" + port);
        return this;
    }

    /**
     * Works like withHostAndPort, but fills the topic endpoint set that getTopicsHostAndPorts
     * returns.
     */
    public VoltProcedureConfigurator<I, O> withTopicsAndPort(String hostProperty, String portProperty) {
        String host = Property.extractSafe(hostProperty);
        int port = Integer.parseInt(Property.extractSafe(portProperty));
        this.voltTopicHostAndPorts.add(host + ":" + port);
        return this;
    }

    /**
     * Appends GALDEVO_CLIENT_PORT, so host "db1" is stored as "db1:21212".
     */
    public VoltProcedureConfigurator<I, O> withHostAndStandardPort(String hostProperty) {
        String host = Property.extractSafe(hostProperty);
        this.voltClientHostAndPorts.add(host + ":" + GALDEVO_CLIENT_PORT);
        return this;
    }

    /**
     * Also derives the buffer and topic names from the lower-cased name. For example, "AddOrder"
     * gives "addorder_buffer" and "addorder_topic". A later call replaces all three, and the
     * constructor calls this method, so they are set from the start.
     */
    public VoltProcedureConfigurator<I, O> withProcedureName(String procedureName) {
        procedureName = Property.extractSafe(procedureName);
        this.remoteProcedureName = procedureName;
        this.remoteBufferName = procedureName.toLowerCase() + "_buffer";
        this.remoteTopicName = procedureName.toLowerCase() + "_topic";
        return this;
    }

    public VoltProcedureConfigurator<I, O> withMaxBatchSize(int size) {
        this.maxBatchSize = size;
        return this;
    }

    /**
     * The duration is stored as milliseconds narrowed to int; for example, Duration.ofSeconds(5)
     * gives 5000.
     */
    public VoltProcedureConfigurator<I, O> withFlushInterval(Duration interval) {
        this.flushInterval = (int)interval.toMillis();
        return this;
    }

    public VoltProcedureConfigurator<I, O> withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public VoltProcedureConfigurator<I, O> withSchemaRegistryUrl(String schemaRegistryUrl) {
        this.schemaRegistryUrl = schemaRegistryUrl;
        return this;
    }


    public VoltProcedureConfigurator<I, O> withRetry(int retries) {
        // Validate.isTrue throws IllegalArgumentException for any value below 1, so zero is
        // rejected along with negatives.
        Validate.isTrue(retries > 0, "Value cannot be negative");
        this.retries = retries;
        return this;
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this configurator.
     */
    public Set<String> getVoltClientHostAndPorts() {
        return voltClientHostAndPorts;
    }

    public Set<String> getTopicsHostAndPorts() {
        return voltTopicHostAndPorts;
    }

    public String getRemoteProcedureName() {
        return remoteProcedureName;
    }

    public String getRemoteBufferName() {
        return remoteBufferName;
    }

    public String getRemoteTopicName() {
        return remoteTopicName;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public String getSchemaRegistryUrl() {
        return schemaRegistryUrl;
    }

    public int getRetries() {
        return retries;
    }
}
