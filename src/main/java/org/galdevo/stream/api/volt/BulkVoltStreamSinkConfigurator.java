/*
 * Holds the settings of a bulk sink that takes Object[] rows: batch size, flush interval, target
 * table and bulk operation type, which starts as INSERT. The no-argument constructor and aSink()
 * take the first three from system properties that are read once when the class loads. Each
 * with-method changes one setting and returns self() for chaining, and getTableName refuses to
 * hand out a missing table name.
 */
package org.galdevo.stream.api.volt;

import java.util.Objects;

import org.galdevo.stream.api.Strings;
import org.galdevo.stream.execution.Property;

public class  BulkVoltStreamSinkConfigurator extends AbstractVoltStreamSinkConfigurator<Object[], BulkVoltStreamSinkConfigurator> {
    /**
     * These are parsed once, during class initialization. A non-numeric property value makes
     * Integer.parseInt throw, and the class then fails to load. When unset, this is 100000 and
     * FLUSH_INTERVAL is -1.
     */
    public static final int MAX_BATCH_SIZE = Integer.parseInt(System.getProperty("voltsp.sink.volt.batchSize", "100000"));
    public static final int FLUSH_INTERVAL = Integer.parseInt(System.getProperty("voltsp.sink.volt.flushInterval", "-1"));
    public static final String DEFAULT_TABLE_NAME = System.getProperty("voltsp.sink.volt.tableName", "");

    private int batchSize;
    private int flushInterval;
    private String tableName;
    private VoltBulkOperationType operationType = VoltBulkOperationType.INSERT;

    public static BulkVoltStreamSinkConfigurator aSink() {
        return new BulkVoltStreamSinkConfigurator();
    }

    public BulkVoltStreamSinkConfigurator() {
        this(MAX_BATCH_SIZE, FLUSH_INTERVAL, DEFAULT_TABLE_NAME);
    }

    public BulkVoltStreamSinkConfigurator(int batchSize, int flushInterval, String tableName) {
        this.batchSize = batchSize;
        this.flushInterval = flushInterval;
        this.tableName = Strings.emptyToNull(tableName);
    }

    public BulkVoltStreamSinkConfigurator withBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return self();
    }

    public BulkVoltStreamSinkConfigurator withFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
        return self();
    }

    public BulkVoltStreamSinkConfigurator withTableName(String tableName) {
        this.tableName = Strings.emptyToNull(Property.extractSafe(tableName));
        return self();
    }

    public BulkVoltStreamSinkConfigurator withOperationType(VoltBulkOperationType operationType) {
        this.operationType = operationType;
        return self();
    }

    /**
     * Fails fast with a NullPointerException carrying this message when no table name is held,
     * rather than returning null to the caller.
     */
    public String getTableName() {
        return Objects.requireNonNull(tableName, "Table name cannot be null");
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public VoltBulkOperationType getOperationType() {
        return operationType;
    }
}
