package org.galdevo.stream.plugin.onnx.api;

import java.util.Map;

/**
 * Pairs the originating request with the named output values.
 */
public record InferenceResult<T extends InferenceRequest>(
		T request,
		Map<String, Object> outputTensor
) {
}
