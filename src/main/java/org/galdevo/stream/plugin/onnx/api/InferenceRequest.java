package org.galdevo.stream.plugin.onnx.api;

/**
 * Supplies the float vector used as model input.
 */
public interface InferenceRequest {
	float[] getInputVector();
}
