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
        var p = configuration.findByPath(path, "intraOpNumThreads");
        if (p.hasValue()) {
            this.intraOpNumThreads = p.asInt();
        }
        p =  configuration.findByPath(path, "interOpNumThreads");
        if (p.hasValue()) {
            this.interOpNumThreads = p.asInt();
        }
        p =  configuration.findByPath(path, "graphOptimizationLevel");
        if (p.hasValue()) {
            // The key passed on is the one used in the error message, so a bad value names the
            // exact setting.
            this.graphOptimizationLevel = fromString(OptLevel.values(), path + ".graphOptimizationLevel",  p.asString());
        }

        p =  configuration.findByPath(path, "executionMode");
        if (p.hasValue()) {
            this.executionMode = fromString(ExecutionMode.values(), path  + ".executionMode", p.asString());
        }

        p =  configuration.findByPath(path, "memoryPatternOptimization");
        if (p.hasValue()) {
            this.memoryPatternOptimization = p.asBoolean();
        }

        p =  configuration.findByPath(path, "enableCpuMemArena");
        if (p.hasValue()) {
            this.enableCpuMemArena = p.asBoolean();
        }

        p = configuration.findByPath(path, "enableCuda");
        if (p.hasValue()) {
            this.enableCuda = p.asBoolean();
        }

        p = configuration.findByPath(path, "cudaDeviceId");
        if (p.hasValue()) {
            // Stored even when enableCuda is false.
            this.cudaDeviceId = p.asInt();
        }

        p = configuration.findByPath(path, "cudaExecutionProviderOptions");
        if (p.hasValue()) {
            // The configured map is copied into a new HashMap, so later edits through
            // addCudaExecutionProviderOptionsEntry change only this builder's map.
            this.cudaExecutionProviderOptions = new HashMap<>(p.asMap(String.class, String.class));
        }

        p = configuration.findByPath(path, "enableCpu");
        if (p.hasValue()) {
            this.enableCpu = p.asBoolean();
        }

        p = configuration.findByPath(path, "enableMemoryReuse");
        if (p.hasValue()) {
            this.enableMemoryReuse = p.asBoolean();
        }

        p = configuration.findByPath(path, "profilerFilePath");
        if (p.hasValue()) {
            this.profilerFilePath = Optional.of(p.asString());
        }

        p = configuration.findByPath(path, "logSeverityLevel");
        if (p.hasValue()) {
            this.logSeverityLevel = Optional.of(p.asInt());
        }

        p = configuration.findByPath(path, "logId");
        if (p.hasValue()) {
            this.logId = Optional.of(p.asString());
        }

        return this;
    }

    // Each call returns a fresh builder holding the field defaults.
    public static OrtSessionOptionsBuilder builder()
    {
        return new OrtSessionOptionsBuilder();
    }

}
