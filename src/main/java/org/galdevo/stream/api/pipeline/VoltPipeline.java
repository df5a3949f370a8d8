package org.galdevo.stream.api.pipeline;

/**
 * GaldeVo stream may contain multiple pipelines each running a distinct pipeline operation.
 * <p>
 * A pipeline defines its stream through the given {@link VoltStreamBuilder}. The pipeline definition
 * may use an {@link StreamConfigurator} as well as configure an {@link ExceptionHandler}.
 *
 */
public interface VoltPipeline {

    /**
     * Called with the builder so the pipeline can describe its sources, operators, resources and
     * error handling.
     */
    void define(VoltStreamBuilder builder);
}
