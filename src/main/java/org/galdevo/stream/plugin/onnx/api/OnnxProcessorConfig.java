/*
 * Immutable settings for the "onnx" processor: the model source, the input tensor name, download
 * and cache options, and onnxruntime session options. The annotations provide its documentation
 * text and map it to the processor name and implementation class. The compact constructor allows
 * exactly one model source. The other fields are not checked here, and OnnxProcessorConfigBuilder
 * is what requires inputTensorName.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;

import org.galdevo.stream.plugin.download.api.FileCacheConfig;
import org.galdevo.stream.processor.VoltSP;

/**
 * The YAML example sets modelUri without modelRef, which satisfies the exactly-one rule the
 * compact constructor enforces. Its cache block is read by the builder from the "cache" key under
 * the processor section.
 */
@VoltSP.Documentation(
        description = """
Runs ONNX model inference for general machine learning tasks. This processor can either
use an existing model reference defined in the ` resources ` section or
create a new model instance using the provided URI.

The $processor$ processor accepts `float` arrays (tensors) and uses the `inputTensorName`
setting to present them to the model as a named input.

The inference result is postprocessed to convert some of the ONNX specific data types to Java
(e.g. `OnnxSequence` and `OnnxMap`).

## Outputs

Processing result is encapsulated as an `InferenceResult` type object that contains the original input tensor
and the output tensor as an array of floating point numbers.

## Models

Supports standard ONNX models (`.onnx` files) for various machine learning tasks including
classification, regression, and anomaly detection.

## Downloads

The `modelUri` can point to a location on a local disk (using `file://` scheme) or on a remote storage.
Remote storage support depends on available plugins, e.g., S3 plugin allows downloads from an S3-compatible bucket.

""",
        examples = {
            @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML, inline = """
                    version: 1
                    name: NetworkIntrusionDetection

                    resources:
                      - name: "s3-models-storage"
                        s3:
                           credentials:
                               accessKey: "..."
                               secretKey: "..."

                    source:
                       stdin: {}

                    pipeline:
                      processors:
                        - onnx:
                            modelUri: "s3-models-storage://models/intrusion-detection.onnx"
                            inputTensorName: "input"
                            printDownloadProgress: true
                            cache:
                               directory: "/tmp/models/"

                    sink:
                      stdout: {}
                    """)
        }
)
@VoltSP.Processor(
        name = "onnx",
        implementation = "org.galdevo.stream.plugin.onnx.OnnxProcessor"
)
public record OnnxProcessorConfig(
    
    @VoltSP.Documentation.Field(description = "Reference to an existing ONNX model resource. If specified, modelUri is ignored.")
    String modelRef,
    
    @VoltSP.Documentation.Field(description = "URI to the ONNX model file. Required if modelRef is not specified.")
    URI modelUri,
    
    @VoltSP.Documentation.Field(description = "Name of the input tensor in the ONNX model.", required = true)
    String inputTensorName,
    
    @VoltSP.Documentation.Field(
             description = "Whether to display progress information during model file downloads.",
             defaultValue = "false"
    )
    Boolean printDownloadProgress,

    @VoltSP.Documentation.Field(description = """
            This configuration controls how model files are cached locally, including the cache location,
            size limits, expiration policy, and cleanup behavior. If not provided files will be cached in the /tmp directory.
            """)
    FileCacheConfig cache,
    
    @VoltSP.Documentation.Field(description = "Configuration options for OrtSession.SessionOptions.")
    OrtSessionOptions sessionOptions
    
) {
    // Runs for every instance, including those made by OnnxProcessorConfigBuilder.build(), before
    // the fields are assigned. It checks only the modelRef/modelUri pair. For example, modelRef
    // "MyModel" with modelUri null passes, while both null or both set throw.
    public OnnxProcessorConfig {
        // Validate that either modelRef or modelUri is provided, but not both
        if (modelRef == null && modelUri == null) {
            // Rejects the case where no model source is given, such as a builder that set only
            // inputTensorName.
            throw new IllegalArgumentException("One of two options must be set: modelRef or modelUri but none where provided.");
        }
        if (modelRef != null && modelUri != null) {
            // Supplying both is rejected outright rather than letting one take precedence, and the
            // message echoes both values so the conflict is visible.
            throw new IllegalArgumentException("""
                    One of two options must be set: modelRef or modelUri but both where provided.
                    modelRef: %s
                    modelUri: %s
                    """.formatted(modelRef, modelUri));
        }
    }
}
