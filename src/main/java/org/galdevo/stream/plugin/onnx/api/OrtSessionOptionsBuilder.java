package org.galdevo.stream.plugin.onnx.api;

import ai.onnxruntime.OrtSession;
import ai.onnxruntime.OrtSession.SessionOptions.ExecutionMode;
import ai.onnxruntime.OrtSession.SessionOptions.OptLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.execution.Configuration;

/**
 * Raw types are suppressed because fromString bounds its type by the raw Enum.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class OrtSessionOptionsBuilder
{
    // Null means unset, which is why the boxed type is used here.
    private Integer                                   intraOpNumThreads;
    private Integer                                   interOpNumThreads;
    private OptLevel                                  graphOptimizationLevel           = OptLevel.ALL_OPT;
    private ExecutionMode                             executionMode                    = ExecutionMode.PARALLEL;
    private boolean                                   memoryPatternOptimization        = true;
    private Boolean                                   enableCpuMemArena                = true;
    private Optional<String>                          profilerFilePath                 = Optional.empty();

    // CUDA provider options.
    private Boolean                                   enableCuda                       = false;
    // Read only as a setting for when enableCuda is true. It defaults to device 0.
    private int                                       cudaDeviceId                     = 0;
    private Map<String, String>                       cudaExecutionProviderOptions     = new HashMap<>();

    // CPU provider options.
    private Boolean                                   enableCpu                        = true;
    private Boolean                                   enableMemoryReuse                = true;
    private Optional<Integer>                         logSeverityLevel                 = Optional.empty();
    private Optional<String>                          logId                            = Optional.empty();

    // Passes the current field values, with a copy of the map, so later entries do not reach a
    // built record. The builder stays usable, and later calls do not reset it.
    public OrtSessionOptions build() {
        return new OrtSessionOptions(
                intraOpNumThreads,
                interOpNumThreads,
                graphOptimizationLevel,
                executionMode,
                memoryPatternOptimization,
                enableCpuMemArena,
                profilerFilePath,
                enableCuda,
                cudaDeviceId,
                cudaExecutionProviderOptions == null ? null : new HashMap<>(cudaExecutionProviderOptions),
                enableCpu,
                enableMemoryReuse,
                logSeverityLevel,
                logId
        );
    }

    /**
     * Number of threads used to parallelize the execution within nodes. Unset by default.
     * @param intraOpNumThreads
     * @return
     */
    public OrtSessionOptionsBuilder withIntraOpNumThreads(Integer intraOpNumThreads)
    {
        this.intraOpNumThreads = intraOpNumThreads;
        return this;
    }

    /**
     * Number of threads used to parallelize the execution of the graph. Unset by default.
     * @param interOpNumThreads
     * @return
     */
    public OrtSessionOptionsBuilder withInterOpNumThreads(Integer interOpNumThreads)
    {
        this.interOpNumThreads = interOpNumThreads;
        return this;
    }

    /**
     * Sets the graph optimization level.
     * Default is all optimizations.
     * @param graphOptimizationLevel
     * @return
     */
    public OrtSessionOptionsBuilder withGraphOptimizationLevel(OptLevel graphOptimizationLevel)
    {
        this.graphOptimizationLevel = graphOptimizationLevel;
        return this;
    }

    /**
     * Controls the execution modes of the model. Default is {@code PARALLEL}
     * @param executionMode
     * @return
     */
    public OrtSessionOptionsBuilder withExecutionMode(ExecutionMode executionMode)
    {
        this.executionMode = executionMode;
        return this;
    }

    /**
     * Enable memory pattern optimization. Default is {@code true}
     * @param memoryPatternOptimization
     * @return
     */
    public OrtSessionOptionsBuilder withMemoryPatternOptimization(boolean memoryPatternOptimization)
    {
        this.memoryPatternOptimization = memoryPatternOptimization;
        return this;
    }

    /**
     * Controls the usage of the arena allocator for the CPU execution provider. Default is {@code true}
     * @param enableCpuMemArena
     * @return
     */
    public OrtSessionOptionsBuilder withEnableCpuMemArena(Boolean enableCpuMemArena)
    {
        this.enableCpuMemArena = enableCpuMemArena;
        return this;
    }

    /**
     * Set the location to store the internal profiling data, if enabled.
     * @param profilerFilePath
     * @return
     */
    public OrtSessionOptionsBuilder withProfilerFilePath(Optional<String> profilerFilePath)
    {
        this.profilerFilePath = profilerFilePath;
        return this;
    }

    /**
     * Should ONNX Runtime attempt to use CUDA to do inference on the GPU. Default is {@code false}
     *
     * @param enableCuda {@code true} to enable CUDA
     * @return This with {@code enableCuda} property set
     */
    public OrtSessionOptionsBuilder withEnableCuda(Boolean enableCuda)
    {
        this.enableCuda = enableCuda;
        return this;
    }

    /**
     * Select which CUDA device to run inference on if {@code enableCuda=true}
     *
     * @param cudaDeviceId
     * @return
     */
    public OrtSessionOptionsBuilder withCudaDeviceId(int cudaDeviceId)
    {
        this.cudaDeviceId = cudaDeviceId;
        return this;
    }

    /**
     * Setting custom cuda execution provider options.
     *
     * @param entries
     * @return
     */
    public OrtSessionOptionsBuilder withCudaExecutionProviderOptionsEntries(
            Map<String, String> entries)
    {
        // Copying keeps the caller's map apart from later additions made through
        // addCudaExecutionProviderOptionsEntry.
        cudaExecutionProviderOptions = new HashMap<>(entries);
        return this;
    }

    /**
     * Adding custom cuda execution provider options.
     *
     * @param key
     * @param value
     * @return
     */
    public OrtSessionOptionsBuilder addCudaExecutionProviderOptionsEntry(String key, String value)
    {
        // withCudaExecutionProviderOptions may have stored null, so the map is recreated before
        // adding. A repeated key replaces the earlier value.
        if (cudaExecutionProviderOptions == null) {
            cudaExecutionProviderOptions = new HashMap<>();
        }
        cudaExecutionProviderOptions.put(key, value);
        return this;
    }

    /**
     * Sets the custom cuda execution provider options.
     *
     * @param cudaExecutionProviderOptions
     * @return
     */
    public OrtSessionOptionsBuilder withCudaExecutionProviderOptions(Map<String, String> cudaExecutionProviderOptions)
    {
        // Unlike withCudaExecutionProviderOptionsEntries, this keeps the given map itself, which
        // may be null. Later adds then go into the caller's map.
        this.cudaExecutionProviderOptions = cudaExecutionProviderOptions;
        return this;
    }

    /**
     * Should ONNX Runtime attempt to use the CPU to do inference. Default is {@code true}.
     * @param enableCpu
     * @return
     */
    public OrtSessionOptionsBuilder withEnableCpu(Boolean enableCpu)
    {
        this.enableCpu = enableCpu;
        return this;
    }

    /**
     * Whether to re-use memory for the CPU inference.
     * Default is {@code true}
     * @param enableMemoryReuse
     * @return
     */
    public OrtSessionOptionsBuilder withEnableMemoryReuse(Boolean enableMemoryReuse)
    {
        this.enableMemoryReuse = enableMemoryReuse;
        return this;
    }

    /**
     * Optional log severity level to enable in ONNX Runtime.
     * @param logSeverityLevel
     * @return
     */
    public OrtSessionOptionsBuilder withLogSeverityLevel(Optional<Integer> logSeverityLevel) {
        this.logSeverityLevel = logSeverityLevel;
        return this;
    }

    /**
     * Optional log id for ONNX Runtime logging
     * @param logId
     * @return
     */
    public OrtSessionOptionsBuilder withLogId(Optional<String> logId) {
        this.logId = logId;
        return this;
    }

    // Matches the value against each constant name ignoring case, so "parallel" selects PARALLEL.
    // A null or unknown value throws, and the message carries the full key, such as
    // "onnx.executionMode" for path "onnx".
    private <T extends Enum> T fromString(T[] enums, String path, String value)
    {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" +path + "' is invalid: '" + value + "'");
    }

    // Reads the settings under the given path. Only keys that are present overwrite a field, so
    // absent keys keep the defaults or values set earlier through the setters. Setters called
    // after this method override it in turn.
    public OrtSessionOptionsBuilder configureBuilder(Configuration configuration, String path)
    {
        var part = configuration.findByPath(path, "intraOpNumThreads");
        if (part.hasValue()) {
            this.intraOpNumThreads = part.asInt();
        }
        part =  configuration.findByPath(path, "interOpNumThreads");
        if (part.hasValue()) {
            this.interOpNumThreads = part.asInt();
        }
        part =  configuration.findByPath(path, "graphOptimizationLevel");
        if (part.hasValue()) {
            // The key passed on is the one used in the error message, so a bad value names the
            // exact setting.
            this.graphOptimizationLevel = fromString(OptLevel.values(), path + ".graphOptimizationLevel",  part.asString());
        }

        part =  configuration.findByPath(path, "executionMode");
        if (part.hasValue()) {
            this.executionMode = fromString(ExecutionMode.values(), path  + ".executionMode", part.asString());
        }

        part =  configuration.findByPath(path, "memoryPatternOptimization");
        if (part.hasValue()) {
            this.memoryPatternOptimization = part.asBoolean();
        }

        part =  configuration.findByPath(path, "enableCpuMemArena");
        if (part.hasValue()) {
            this.enableCpuMemArena = part.asBoolean();
        }

        part = configuration.findByPath(path, "enableCuda");
        if (part.hasValue()) {
            this.enableCuda = part.asBoolean();
        }

        part = configuration.findByPath(path, "cudaDeviceId");
        if (part.hasValue()) {
            // Stored even when enableCuda is false.
            this.cudaDeviceId = part.asInt();
        }

        part = configuration.findByPath(path, "cudaExecutionProviderOptions");
        if (part.hasValue()) {
            // The configured map is copied into a new HashMap, so later edits through
            // addCudaExecutionProviderOptionsEntry change only this builder's map.
            this.cudaExecutionProviderOptions = new HashMap<>(part.asMap(String.class, String.class));
        }

        part = configuration.findByPath(path, "enableCpu");
        if (part.hasValue()) {
            this.enableCpu = part.asBoolean();
        }

        part = configuration.findByPath(path, "enableMemoryReuse");
        if (part.hasValue()) {
            this.enableMemoryReuse = part.asBoolean();
        }

        part = configuration.findByPath(path, "profilerFilePath");
        if (part.hasValue()) {
            this.profilerFilePath = Optional.of(part.asString());
        }

        part = configuration.findByPath(path, "logSeverityLevel");
        if (part.hasValue()) {
            this.logSeverityLevel = Optional.of(part.asInt());
        }

        part = configuration.findByPath(path, "logId");
        if (part.hasValue()) {
            this.logId = Optional.of(part.asString());
        }

        return this;
    }

    // Each call returns a fresh builder holding the field defaults.
    public static OrtSessionOptionsBuilder builder()
    {
        return new OrtSessionOptionsBuilder();
    }

}
