package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;

import org.galdevo.stream.api.pipeline.ExceptionHandler;

/**
 * The settings every batching GaldeVo sink configuration shares.
 */
public interface VoltSinkConfig {

    int batchSize();

    Duration flushInterval();

    ExceptionHandler exceptionHandler();

    /**
     * The procedure the sink calls; null for a sink that writes to a table.
     */
    default String remoteProcedureName() {
        // Sinks that call a procedure, such as the bulk sink, override this to return the name.
        return null;
    }
}
