package org.galdevo.stream.plugin.volt.api;

import org.galdevo.stream.api.pipeline.ExceptionHandler;

/**
 * Config record for the "galdevo" emitter, which calls a procedure per request through a named
 * client resource; built by VoltProcedureCallConfigBuilder.
 */
public record VoltProcedureCallConfig(
        String procedureName,
        boolean asyncCall,
        String voltClientResourceName,
        ExceptionHandler exceptionHandler
) {
}
