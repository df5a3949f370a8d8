/*
 * Assembles a VoltProcedureCallConfig for a stored-procedure emitter. Field values can come from
 * the shared configuration at emitter.galdevo during construction, from an explicit
 * configure(path) call, or from the with* setters. Each of these writes the field directly, so
 * whichever runs last wins. build() checks the two required names and hands all four values to the
 * config constructor. The exception handler can only be set through its setter, because
 * configureBuilder reads no key for it.
 */
package org.galdevo.stream.plugin.volt.api;

import org.galdevo.VoltTable;
import org.galdevo.stream.api.extension.VoltDataEmitterConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.volt.BulkVoltProcedureTrigger;
import org.galdevo.stream.execution.Configuration;

public final class VoltProcedureCallConfigBuilder implements VoltDataEmitterConfigurator<Object[], VoltTable[], BulkVoltProcedureTrigger> {
    public static final String CONFIG_PATH = "emitter.galdevo";
    
    private String procedureName;
    /**
     * Defaults to true, so calls stay asynchronous unless configuration or withAsyncCall turns
     * this off.
     */
    private boolean asyncCall = true;
    private String voltClientResourceName;
    private ExceptionHandler exceptionHandler;
    
    public VoltProcedureCallConfigBuilder() {
        autoConfigureBuilder();
    }
    
    public VoltProcedureCallConfigBuilder configure(String path) {
        // Fails with IllegalArgumentException when the path holds no value, unlike
        // auto-configuration, which skips silently. Keys missing under an existing path leave
        // their fields untouched.
        if(getConfiguration().findByPath(path).hasValue() == false) {
            throw new IllegalArgumentException("No configuration found for path:"+path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }
    
    private void autoConfigureBuilder() {
        // Auto-configuration runs only when a configuration object exists and has a value at
        // emitter.galdevo; otherwise every field keeps its default, so asyncCall stays true and the
        // rest stay null.
        if(getConfiguration()!=null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }
    
    public VoltProcedureCallConfig build() {
        // Only procedureName and voltClientResourceName are required. asyncCall always has a
        // value, and exceptionHandler may stay null.
        if(this.procedureName==null)throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfig "
                + "requires field 'procedureName' to be set.\n"
                + "Please set the correct value using\n\t"
                + "org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfigBuilder.builder()\n\t\t.withProcedureName(VALUE);");
        if(this.voltClientResourceName==null)throw new IllegalStateException("The configuration org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfig "
                + "requires field 'voltClientResourceName' to be set.\n"
                + "Please set the correct value using\n\t"
                + "org.galdevo.stream.plugin.volt.api.VoltProcedureCallConfigBuilder.builder()\n\t\t.withVoltClientResourceName(VALUE);");
        return new VoltProcedureCallConfig(this.procedureName,this.asyncCall,this.voltClientResourceName,this.exceptionHandler);
    }
    
    /*Setters*/
    
	public VoltProcedureCallConfigBuilder withProcedureName(String procedureName) {
		this.procedureName = procedureName;
		return this;
	}
	public VoltProcedureCallConfigBuilder withAsyncCall(boolean asyncCall) {
		this.asyncCall = asyncCall;
		return this;
	}
	public VoltProcedureCallConfigBuilder withVoltClientResourceName(String voltClientResourceName) {
		this.voltClientResourceName = voltClientResourceName;
		return this;
	}
	public VoltProcedureCallConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}
	
    /*Utility*/
    
    private <T extends Enum>T fromString(T[] enums,String path,String value){
        // Matches constant names ignoring case. When nothing matches, it throws with the path and
        // the rejected value in the message.
        for(T e:enums){
            if(e.name().equalsIgnoreCase(value))return e;
        }
        throw new IllegalArgumentException("The value for '"+path+"' is invalid: '"+value+"'");
    }
    
    public void configureBuilder(Configuration configuration, String path) {		
		// Each key is looked up under the given path. Only keys that hold a value overwrite their
		// field, so absent keys keep the default or an earlier setting.
		Configuration.ConfigurationPart  procedureNameConfig = configuration.findByPath(path, "procedureName");
		if(procedureNameConfig.hasValue()) {
            this.procedureName = procedureNameConfig.asString();
        }
		Configuration.ConfigurationPart  asyncCallConfig = configuration.findByPath(path, "asyncCall");
		if(asyncCallConfig.hasValue()) {
            this.asyncCall = asyncCallConfig.asBoolean();
        }
		Configuration.ConfigurationPart  voltClientResourceNameConfig = configuration.findByPath(path, "voltClientResourceName");
		if(voltClientResourceNameConfig.hasValue()) {
            this.voltClientResourceName = voltClientResourceNameConfig.asString();
        }
    }
    
    /**
     * Equivalent to the constructor, so auto-configuration from emitter.galdevo has already run
     * before any setter is chained.
     */
    public static VoltProcedureCallConfigBuilder builder(){
        return new VoltProcedureCallConfigBuilder();
    }
}
