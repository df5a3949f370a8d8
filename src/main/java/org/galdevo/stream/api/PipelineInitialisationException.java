package org.galdevo.stream.api;

/**
 * Exception thrown when pipeline creation or initialization fails.
 *
 * <p>This exception indicates failures during the pipeline
 * construction phase, typically caused by invalid configuration
 * or builder API misuse.
 * It wraps underlying initialization errors with descriptive messages for debugging.</p>
 *
 * <p><b>Resolution:</b></p>
 * <p>This typically indicates a programming error and should be fixed by correcting the builder API usage.</p>
 */
public class PipelineInitialisationException extends RuntimeException {

    /**
     * Creates an initialization exception with the specified message.
     *
     * <p>The message should provide clear, actionable information to help
     * developers identify and fix the configuration or API usage issue.</p>
     *
     * @param message detailed error message describing the initialization failure
     */
    public PipelineInitialisationException(String message) {
        // The message passes through unchanged and no cause is attached.
        super(message);
    }

    /**
     * Creates an initialization exception wrapping another throwable.
     *
     * <p>The message of the wrapped throwable becomes the message of this exception.</p>
     *
     * @param throwable cause of the initialization failure
     */
    public PipelineInitialisationException(Throwable throwable) {
        // The cause's message is reused as this message; a cause with no message gives a null
        // message here, and a null throwable fails with a NullPointerException.
        super(throwable.getMessage(), throwable);
    }
}
