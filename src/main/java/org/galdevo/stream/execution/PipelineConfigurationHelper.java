/*
 * Resolves which VoltPipeline class to run. An explicitly supplied class is used as is; otherwise
 * the name under "className" in the global configuration is loaded by reflection. A missing name
 * fails with NullPointerException, and an unloadable one with IllegalStateException.
 */
package org.galdevo.stream.execution;

import java.util.Objects;

import org.galdevo.stream.api.pipeline.VoltPipeline;

public class PipelineConfigurationHelper {

    public static Class<VoltPipeline> getPipelineClass() {
        Configuration configuration = GlobalConfigurationContext.getContext();
        String className = configuration.findByPath("className").asString();
        // A null name is rejected here, so Class.forName is never called with null.
        Objects.requireNonNull(className,
                "Pipeline class is not configured via helm's configuration, see `streaming.pipeline.className`");
        return loadVoltPipelineClass(className);
    }

    @SuppressWarnings("unchecked")
    static Class<VoltPipeline> getPipelineClass(VoltPipeline pipeline) {
        return (Class<VoltPipeline>)pipeline.getClass();
    }

    public static Class<VoltPipeline> resolvePipelineClass(Class<VoltPipeline> pipelineClass) {
        if (pipelineClass == null) {
            return getPipelineClass();
        }
        return pipelineClass;
    }


    @SuppressWarnings("unchecked")
    public static Class<VoltPipeline> loadVoltPipelineClass(String className) throws RuntimeException {
        try {
            // Class.forName loads and initializes the class, so its static initializers run here.
            return (Class<VoltPipeline>)Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(
                    "Provided pipeline class " + className
                            + " cannot be found. Check if attached jars are correctly installed and if they contain the specified class.");
        }
    }

}
