package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.VoltTable;
import org.galdevo.stream.api.extension.VoltDataEmitterConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.volt.BulkVoltProcedureTrigger;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Mutable builder for BatchedVoltProcedureCallConfig registered under the emitter key
 * "galdevo-bulk". Values come from three layers applied in order: field defaults, then
 * configuration found at CONFIG_PATH during construction, then any explicit with-calls or
 * configure(path), each overwriting the previous.
 */
public final class BatchedVoltProcedureCallConfigBuilder implements VoltDataEmitterConfigurator<Object[], VoltTable, BulkVoltProcedureTrigger> { 
  
  /**
   * Must stay in step with the emitter name on the record annotation, because the constructor only
   * auto-loads settings stored under this exact path.
   */
  public static final String CONFIG_PATH = "emitter.galdevo-bulk";
  
  private String procedureName;
  private String voltClientResourceName;
  /**
   * Default kept equal to the documented defaultValue of 100000; no range check is done here, so
   * zero or negative values pass through to build().
   */
  private int batchSize = 100000;
  /**
   * Parsed once per builder so the default matches the documented "1s".
   */
  private Duration flushInterval = DurationParser.parse("1s");
  private ExceptionHandler exceptionHandler;
  
  public BatchedVoltProcedureCallConfigBuilder() {
    // Runs before the caller sees the builder, so later with-calls win over file settings, not the
    // other way round.
    autoConfigureBuilder();
  }

  @Override
  public BatchedVoltProcedureCallConfigBuilder configure(String path) {
    // Fails fast on a missing section instead of silently building from defaults, which would then
    // fail later on the required names with a less helpful message.
    if(!getConfiguration().findByPath(path).hasValue()){
      throw new IllegalArgumentException("No configuration found for path:"+path);
    }
    configureBuilder(getConfiguration(), path);
    return this;
  }
  
  private void autoConfigureBuilder() {
    // The null check lets the builder be created when no configuration is loaded; in that case
    // only defaults and explicit setters apply.
    if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
      configureBuilder(getConfiguration(), CONFIG_PATH);
    }
  }

  @Override
  public BatchedVoltProcedureCallConfig build() {
    // Only the two names are mandatory; exceptionHandler may stay null and flushInterval may be
    // null if set explicitly to null.
    if(procedureName == null){
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfig requires field 'procedureName' to be set.\n" +
        "Please set the correct value using\n" +
        "\torg.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfigBuilder.builder()\n" +
        "\t\t.withProcedureName(VALUE);");
    }
    
    if(voltClientResourceName == null){
      throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfig requires field 'voltClientResourceName' to be set.\n" +
        "Please set the correct value using\n" +
        "\torg.galdevo.stream.plugin.volt.api.BatchedVoltProcedureCallConfigBuilder.builder()\n" +
        "\t\t.withVoltClientResourceName(VALUE);");
    }
    
    return new BatchedVoltProcedureCallConfig(procedureName, voltClientResourceName, batchSize, flushInterval, exceptionHandler);
  }
  

  /**
   * The name of the stored procedure in GaldeVo to be invoked for bulk operations.
   * Required property.
   */
  public BatchedVoltProcedureCallConfigBuilder withProcedureName(String procedureName) {
  	this.procedureName = procedureName;
  	return this;
  }

  /**
   * The name of the volt client resource reference
   * Required property.
   */
  public BatchedVoltProcedureCallConfigBuilder withVoltClientResourceName(String voltClientResourceName) {
  	this.voltClientResourceName = voltClientResourceName;
  	return this;
  }

  /**
   * The maximum number of records to include in a single batch before inserting data into GaldeVo. Higher values can improve throughput but will increase memory usage.
   *
   * Default value: 100000
   */
  public BatchedVoltProcedureCallConfigBuilder withBatchSize(int batchSize) {
  	this.batchSize = batchSize;
  	return this;
  }

  /**
   * The time interval after which batch is flushed to GaldeVo, even if the desired batch size is not reached.
   *
   * Default value: 1s
   */
  public BatchedVoltProcedureCallConfigBuilder withFlushInterval(long amount, TimeUnit unit) {
  	// Converts via ChronoUnit, e.g. (10, SECONDS) gives PT10S; amount is not checked for sign.
  	this.flushInterval = Duration.of(amount, unit.toChronoUnit());
  	return this;
  }

  /**
   * The time interval after which batch is flushed to GaldeVo, even if the desired batch size is not reached.
   *
   * Expected format value example: 10s
   */
  public BatchedVoltProcedureCallConfigBuilder withFlushIntervalString(String durationString) {
  	this.flushInterval =  DurationParser.parse(durationString);
  	return this;
  }

  /**
   * The time interval after which batch is flushed to GaldeVo, even if the desired batch size is not reached.
   *
   * Default value: 1s
   */
  public BatchedVoltProcedureCallConfigBuilder withFlushInterval(Duration flushInterval) {
  	this.flushInterval = flushInterval;
  	return this;
  }

  /**
   * A custom exception handler to process errors that occur during the execution of bulk operations.
   */
  public BatchedVoltProcedureCallConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
  	this.exceptionHandler = exceptionHandler;
  	return this;
  }

  /**
   * Case-insensitive enum lookup, e.g. "upsert" matches UPSERT; an unknown or null value throws
   * with the config path in the message. This builder has no enum field, so it is never called
   * here.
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

    // Each key is applied only when present, so absent keys keep whatever value the builder
    // already held rather than resetting to defaults.
    var procedureNamePart = configuration.findByPath(path, "procedureName");
    if(procedureNamePart.hasValue()) {
      procedureName = procedureNamePart.asString();
    }
    var voltClientResourceNamePart = configuration.findByPath(path, "voltClientResourceName");
    if(voltClientResourceNamePart.hasValue()) {
      voltClientResourceName = voltClientResourceNamePart.asString();
    }
    var batchSizePart = configuration.findByPath(path, "batchSize");
    if(batchSizePart.hasValue()) {
      batchSize = batchSizePart.asInt();
    }
    var flushIntervalPart = configuration.findByPath(path, "flushInterval");
    if(flushIntervalPart.hasValue()) {
      // Uses the raw value rather than asString so DurationParser receives the configured form,
      // such as "10s".
      flushInterval = DurationParser.parse(flushIntervalPart.getValue());
    }
  }
  
  public static BatchedVoltProcedureCallConfigBuilder builder(){
    return new BatchedVoltProcedureCallConfigBuilder();
  }

}
