/*
 * Carries onnxruntime session settings for the processor: thread counts, the optimization level,
 * the execution mode, memory options, profiling, logging, and CPU and CUDA provider choices. The
 * level and mode are onnxruntime's own enums rather than strings.
 */
package org.galdevo.stream.plugin.onnx.api;

import ai.onnxruntime.OrtSession;

import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.processor.VoltSP;

/**
 * The record has no compact constructor, so it enforces none of the documented defaults. Only the
 * primitive memoryPatternOptimization and cudaDeviceId always hold a value; the boxed, Map and
 * Optional components can be null unless the code that creates it fills them.
 */
public record OrtSessionOptions(

    @VoltSP.Documentation.Field(description = "Number of threads used to parallelize the execution within nodes.")
    Integer intraOpNumThreads,
    
    @VoltSP.Documentation.Field(description = "Number of threads used to parallelize the execution of the graph (across nodes).")
    Integer interOpNumThreads,
    
    @VoltSP.Documentation.Field(
            description = """
                    Optimization level enum. Allowed values are:
                    - NO_OPT - disable all optimizations
                    - BASIC_OPT - enable basic optimizations
                    - EXTENDED_OPT = enable all optimizations,
                    - ALL_OPT = enable all optimizations and also enable extended optimizations.""",
             defaultValue = "ALL_OPT"
    )
    OrtSession.SessionOptions.OptLevel graphOptimizationLevel,
    
    @VoltSP.Documentation.Field(
            description = "Execution mode. Supported values are: sequential, parallel.",
            defaultValue = "PARALLEL"
    )
    OrtSession.SessionOptions.ExecutionMode executionMode, 
    
    @VoltSP.Documentation.Field(
            description = "Enable memory pattern optimization.",
            defaultValue = "true"
    )
    boolean memoryPatternOptimization, 
    
    @VoltSP.Documentation.Field(
            description = "Enable CPU memory arena. Default is true.",
            defaultValue = "true"
    )
    Boolean enableCpuMemArena, 
    
    @VoltSP.Documentation.Field(description = "The file to write profile information to. " +
            "Enables profiling.")
    Optional<String> profilerFilePath, 
    
    @VoltSP.Documentation.Field(description = "Enable CUDA execution provider.",
            defaultValue = "false"
    )
    Boolean enableCuda, 
    
    @VoltSP.Documentation.Field(description = "CUDA device ID to use.",
            defaultValue = "0"
    )
    int cudaDeviceId, 
    
    @VoltSP.Documentation.Field(description = "CUDA execution provider options as key-value pairs.")
    Map<String, String> cudaExecutionProviderOptions, 
    
    
    @VoltSP.Documentation.Field(description = "Enable CPU execution provider. Default is true.",
            defaultValue = "true"
    )
    Boolean enableCpu, 
    
    @VoltSP.Documentation.Field(description = "Enable memory reuse. Default is true.",
            defaultValue = "true"
    )
    Boolean enableMemoryReuse, 
    
    @VoltSP.Documentation.Field(description = "Log severity level. 0 = verbose, 1 = info, 2 = warning, " +
            "3 = error, 4 = fatal.")
    Optional<Integer> logSeverityLevel, 
    
    @VoltSP.Documentation.Field(description = "Log ID.")
    Optional<String> logId
) {
}
