package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.volt.VoltBulkOperationType;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Builder for BulkInsertVoltSinkConfig with the same layering as the emitter builder: defaults,
 * then auto-loaded settings under CONFIG_PATH, then explicit calls, each overwriting earlier
 * values.
 */
public final class BulkInsertVoltSinkConfigBuilder implements VoltStreamSinkConfigurator<Object[]> { 
  
  /**
   * Must match the sink name "galdevo-table" for auto-configuration to find its section.
   */
  public static final String CONFIG_PATH = "sink.galdevo-table";
  
  private String voltClientResourceName;
  private String tableName;
  /**
   * Default matches the documented INSERT so a missing operationType key never leaves it null.
   */
  private VoltBulkOperationType operationType = VoltBulkOperationType.INSERT;
  private int batchSize = 100000;
  private Duration flushInterval = DurationParser.parse("1s");
  private ExceptionHandler exceptionHandler;
  
  public BulkInsertVoltSinkConfigBuilder() {
    // Auto-load happens in the constructor so that explicit setters called afterwards take
    // precedence.
    autoConfigureBuilder();
  }

  @Override
  public BulkInsertVoltSinkConfigBuilder configure(String path) {
    // A missing section throws at once rather than yielding a config of defaults.
    if(!getConfiguration().findByPath(path).hasValue()){
      throw new IllegalArgumentException("No configuration found for path:"+path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }
  
  private void autoConfigureBuilder() {
    if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  @Override
  public BulkInsertVoltSinkConfig build() {
    // tableName and voltClientResourceName are the only required values; the rest fall back to
    // defaults or may be null.
    if(voltClientResourceName == null){
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfig requires field 'voltClientResourceName' to be set.\n" +
        "Please set the correct value using\n" +
        "\torg.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfigBuilder.builder()\n" +
        "\t\t.withVoltClientResourceName(VALUE);");
    }
    
    if(tableName == null){
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfig requires field 'tableName' to be set.\n" +
        "Please set the correct value using\n" +
        "\torg.galdevo.stream.plugin.volt.api.BulkInsertVoltSinkConfigBuilder.builder()\n" +
        "\t\t.withTableName(VALUE);");
    }
    
    return new BulkInsertVoltSinkConfig(voltClientResourceName, tableName, operationType, batchSize, flushInterval, exceptionHandler);
  }
  

  /**
   * The name of the volt client resource reference
   * Required property.
   */
  public BulkInsertVoltSinkConfigBuilder withVoltClientResourceName(String voltClientResourceName) {
  	this.voltClientResourceName = voltClientResourceName;
  	return this;
  }

  /**
   * The name of the GaldeVo table where data will be inserted.
   * Required property.
   */
  public BulkInsertVoltSinkConfigBuilder withTableName(String tableName) {
  	this.tableName = tableName;
  	return this;
  }

  /**
   * The type of bulk operation to perform, either INSERT or UPSERT. INSERT adds new records, while UPSERT updates existing records or inserts new ones.
   *
   * Default value: INSERT
   */
  public BulkInsertVoltSinkConfigBuilder withOperationType(VoltBulkOperationType operationType) {
  	this.operationType = operationType;
  	return this;
  }

  /**
   * The maximum number of records to include in a single batch for insertion. Larger batches can improve performance but require more memory.
   *
   * Default value: 100000
   */
  public BulkInsertVoltSinkConfigBuilder withBatchSize(int batchSize) {
  	this.batchSize = batchSize;
  	return this;
  }

  /**
   * The maximum time to wait for the desired batch size before forcing a data flush to GaldeVo.
   *
   * Default value: 1s
   */
  public BulkInsertVoltSinkConfigBuilder withFlushInterval(long amount, TimeUnit unit) {
  	// Example: (5, SECONDS) becomes PT5S; units finer than nanoseconds are not possible with
  	// TimeUnit, so every unit maps.
  	this.flushInterval = Duration.of(amount, unit.toChronoUnit());
  	return this;
  }

  /**
   * The maximum time to wait for the desired batch size before forcing a data flush to GaldeVo.
   *
   * Expected format value example: 10s
   */
  public BulkInsertVoltSinkConfigBuilder withFlushIntervalString(String durationString) {
  	this.flushInterval =  DurationParser.parse(durationString);
  	return this;
  }

  /**
   * The maximum time to wait for the desired batch size before forcing a data flush to GaldeVo.
   *
   * Default value: 1s
   */
  public BulkInsertVoltSinkConfigBuilder withFlushInterval(Duration flushInterval) {
  	this.flushInterval = flushInterval;
  	return this;
  }

  /**
   * A custom exception handler to manage errors encountered during data insertion.
   */
  public BulkInsertVoltSinkConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
  	this.exceptionHandler = exceptionHandler;
  	return this;
  }

  /**
   * Matches enum names ignoring case, e.g. "insert" yields INSERT; anything else throws, naming
   * the full path such as "sink.galdevo-table.operationType".
   */
  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for( T e : enums){
      if(e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '"+path+"' is invalid: '"+value+"'");
  }
  

  @Override
  public void configureBuilder(Configuration configuration, String path) {

    var voltClientResourceNamePart = configuration.findByPath(path, "voltClientResourceName");
    if(voltClientResourceNamePart.hasValue()) {
      voltClientResourceName = voltClientResourceNamePart.asString();
    }
    var tableNamePart = configuration.findByPath(path, "tableName");
    if(tableNamePart.hasValue()) {
      tableName = tableNamePart.asString();
    }
    var operationTypePart = configuration.findByPath(path, "operationType");
    if(operationTypePart.hasValue()) {
      // Values are validated here rather than in build(), so a bad string fails while reading
      // configuration.
      operationType = fromString(VoltBulkOperationType.values(), path + ".operationType", operationTypePart.asString());
    }
    var batchSizePart = configuration.findByPath(path, "batchSize");
    if(batchSizePart.hasValue()) {
      batchSize = batchSizePart.asInt();
    }
    // Parsed through DurationParser; the example value 5000 in the docs depends on how that parser
    // treats a bare number.
    var flushIntervalPart = configuration.findByPath(path, "flushInterval");
    if(flushIntervalPart.hasValue()) {
      flushInterval = DurationParser.parse(flushIntervalPart.getValue());
    }
  }
  
  public static BulkInsertVoltSinkConfigBuilder builder(){
    return new BulkInsertVoltSinkConfigBuilder();
  }

}
