package org.galdevo.stream.api.pipeline;

import java.util.List;

import org.galdevo.stream.api.ExecutionContext;

/**
 * Each GaldeVo stream computation may specify an {@code ExceptionHandler} that can handle
 * its errors in a customized way. The handler is called when an exception happens within
 * a stream lifecycle from construction to destruction. Once its {@code handle}
 * method is called, it takes over the ownership of proper cleanup and any necessary
 * tasks for the job in failure. 
 *
 */
public interface ExceptionHandler {

    /**
     * This method is called to handle an error occurred to a GaldeVo computational stream.
     * 
     * @param inputs is the list of data input of the stream which caused the exception.
     * @param context is the {@link ExecutionContext} associated with the job. The context 
     *        can be lost if the Stream error causes the worker or process termination.
     * @param error is the exception thrown during the job execution. 
     */
    void handle(List<?> inputs, ExecutionContext context, Throwable error);
}
