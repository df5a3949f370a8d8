/*
 * Immutable settings for the "onnx" resource: model URI, download-progress flag and cache options.
 * The annotations register it under that name with its implementation class and supply its
 * documentation. It has no compact constructor, so a direct construction can hold nulls.
 * OnnxResourceConfigBuilder is what requires modelUri and gives the flag and the cache their
 * defaults.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;

import org.galdevo.stream.plugin.download.api.FileCacheConfig;
import org.galdevo.stream.processor.VoltSP;

/**
 * In the example, the resource's name "MyLLM" is what a processor's modelRef points to. Its
 * modelUri scheme reuses another resource's name, "s3-models-storage".
 */
@VoltSP.Documentation(
        description = """
This $resource$ resource loads and initializes a general (single file) ONNX model that processors
can reference. It handles downloading and caching of model files, as well as loading the necessary native libraries.

See the official ONNX [github repo](https://github.com/microsoft/onnxruntime) for more information.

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
name: ChatWithMe

resources:
  - name: "s3-models-storage"
    s3:
       credentials:
           accessKey: "..."
           secretKey: "..."
  - name: "MyLLM"
    onnx:
       modelUri: "s3-models-storage://com.acme.chatmodels/phi4-mini-istruct"
       printDownloadProgress: true
       cache:
           directory: "/media/"
source:
   stdin: {}

pipeline:
  processors:
    - onnx-genai:
        modelRef: "MyLLM"
        chatTemplate: "<|user|>\\n{input} <|end|>\\n<|assistant|>"
        properties:
           max_length: "2048"

sink:
  stdout: {}
""")
        }
)
@VoltSP.Resource(
        name = "onnx",
        implementation = "org.galdevo.stream.plugin.onnx.OnnxResource"
)
public record OnnxResourceConfig(
    
    @VoltSP.Documentation.Field(
             description = "URI to the ONNX model file. Required if modelRef is not specified.",
             required = true
    )
    URI modelUri,
    
     @VoltSP.Documentation.Field(
             description = "Whether to display progress information during model file downloads.",
             defaultValue = "false"
     )
     Boolean printDownloadProgress,

    @VoltSP.Documentation.Field(description = """
            This configuration controls how model files are cached locally, including the cache location,
            size limits, expiration policy, and cleanup behavior. If not provided files will be cached in the /tmp directory.
            """)
     FileCacheConfig cache
) {
}
