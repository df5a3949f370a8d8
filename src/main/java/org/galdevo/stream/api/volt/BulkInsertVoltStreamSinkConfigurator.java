/*
 * Holds the table name, batch size, flush interval and insert/upsert choice for a batched table
 * sink, on top of the client settings handled by the base class. The no-argument constructor reads
 * the "sink.galdevo.table" section when it is present, while configure reads any named section and
 * insists that it exists. Both go through configureBuilder, which first lets the base class read
 * its client keys and then overlays this class's keys. Keys missing from a section leave the
 * current value in place.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.Objects;

import org.galdevo.stream.api.Strings;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;
import org.galdevo.stream.utils.DurationParser;

/**
 * Configures a sink that writes Object[] rows into a GaldeVo table in batches, by insert or upsert.
 */
public class BulkInsertVoltStreamSinkConfigurator extends AbstractVoltStreamSinkConfigurator<Object[], BulkInsertVoltStreamSinkConfigurator> {
    public static final String DEFAULT_CONFIG_PATH = "sink.galdevo.table";
    public static final int DEFAULT_BATCH_SIZE = 100000;
    public static final Duration DEFAULT_FLUSH_INTERVAL = Duration.ofSeconds(1);

    public static BulkInsertVoltStreamSinkConfigurator aSink() {
        return new BulkInsertVoltStreamSinkConfigurator();
    }

    private String tableName;
    private VoltBulkOperationType operationType = VoltBulkOperationType.INSERT;
    /**
     * Field initializers run before the constructor body, so configureBuilder's orElse fallbacks
     * see these defaults: a section holding only name "orders" yields batch size 100000, a flush
     * interval of 1 second and INSERT.
     */
    private int batchSize = DEFAULT_BATCH_SIZE;
    private Duration flushInterval = DEFAULT_FLUSH_INTERVAL;

    public BulkInsertVoltStreamSinkConfigurator() {
        this.autoConfigureBuilder();
    }

    /**
     * Does not read "sink.galdevo.table"; only the given values are used, and operationType stays
     * INSERT.
     */
    public BulkInsertVoltStreamSinkConfigurator(int batchSize, Duration flushInterval, String tableName) {
        this.batchSize = batchSize;
        this.flushInterval = flushInterval;
        this.tableName = Strings.emptyToNull(tableName);
    }

    public BulkInsertVoltStreamSinkConfigurator withBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this.self();
    }

    public BulkInsertVoltStreamSinkConfigurator withFlushInterval(Duration flushInterval) {
        this.flushInterval = flushInterval;
        return this.self();
    }

    /**
     * There is no default table name; getTableName throws NullPointerException until a name is set
     * here, through the three-argument constructor or through a "name" key.
     */
    public BulkInsertVoltStreamSinkConfigurator withTableName(String tableName) {
        this.tableName = Strings.emptyToNull(Property.extractSafe(tableName));
        return this.self();
    }

    public BulkInsertVoltStreamSinkConfigurator withOperationType(VoltBulkOperationType operationType) {
        this.operationType = operationType;
        return this.self();
    }

    public String getTableName() {
        return Objects.requireNonNull(this.tableName, "Table name cannot be null");
    }

    public int getBatchSize() {
        return batchSize;
    }

    public Duration getFlushInterval() {
        return flushInterval;
    }

    public VoltBulkOperationType getOperationType() {
        return operationType;
    }

    public BulkInsertVoltStreamSinkConfigurator configure(String path) {
        // Unlike autoConfigureBuilder, which silently skips an absent section, an explicitly named
        // path must exist.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path: " + path + ", check your helm configuration");
        }
        this.configureBuilder(path);
        return this.self();
    }

    public void autoConfigureBuilder() {
        if (this.getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            this.configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    @Override
    void configureBuilder(String path) {
        super.configureBuilder(path);
        Configuration configuration = this.getConfiguration();
        this.tableName = configuration.findByPath(path, "name").orElse(this.tableName);
        // Assumes the configuration holds an Integer for batchSize; any other type throws
        // ClassCastException.
        this.batchSize = configuration.findByPath(path, "batchSize").orElse(this.batchSize);
        // The configured value is passed through DurationParser.parse; a missing key keeps the
        // previous Duration.
        this.flushInterval = configuration.findByPath(path, "flushInterval").mapToValue(DurationParser::parse).orElse(this.flushInterval);
        Configuration.ConfigurationPart maybeOperationType = configuration.findByPath(path,"operationType");
        if (maybeOperationType.hasValue()) {
            // Uppercasing lets "upsert" or "Upsert" match UPSERT; any other word makes valueOf
            // throw IllegalArgumentException.
            this.operationType = VoltBulkOperationType.valueOf(
                    maybeOperationType.asString().toUpperCase()
            );
        }
    }
}
