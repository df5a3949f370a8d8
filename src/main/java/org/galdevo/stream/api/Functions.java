package org.galdevo.stream.api;

import org.galdevo.stream.api.pipeline.VoltStreamFunction;

/**
 * Static factories for stream functions; the class holds no state, so every factory call returns
 * an independent lambda.
 */
public class Functions {

    /**
     * Creates an identity function that returns the input unchanged.
     * <p>
     * This function forwards each input event directly to the output without any modifications,
     * serving as a pass-through operator.
     *
     * @param <I> input event type
     * @return identity function that returns input unchanged
     */
    public static <I> VoltStreamFunction<I, I> identity() {
        // The lambda ignores the context and emits exactly one output per input, preserving order
        // and identity.
        return (in, out, ctx) -> out.consume(in);
    }
}
