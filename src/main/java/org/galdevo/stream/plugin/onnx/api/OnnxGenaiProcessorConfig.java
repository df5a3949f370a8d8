/*
 * Describes one onnx-genai processor: where its model comes from, how the chat prompt is framed,
 * whether output is streamed, how model files are cached, and free-form generation properties. The
 * model source is either modelRef, which names a model resource, or modelUri, a location to
 * download from; this example uses the URI form. The record applies no defaults;
 * OnnxGenaiProcessorConfigBuilder supplies them, including the chat template quoted in the @Field
 * annotation. properties stores every value as a String, so numbers such as max_length are written
 * as quoted text.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;
import java.util.Map;

import org.galdevo.stream.plugin.download.api.FileCacheConfig;
import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Processor;

/**
 * Config for the "onnx-genai" processor. Exactly one of modelRef or modelUri must be set, and the
 * compact constructor enforces this.
 */
@Documentation(
        description = """
                Runs ONNX model inference using Generative AI extensions for onnxruntime. See the official
                [github repo](https://github.com/microsoft/onnxruntime-genai) for more information.
                
                This processor can either use an existing model reference defined in `resources` section or create
                 a new model instance using the provided URI.
                
                It supports various hugging-face style configuration options for model generation parameters, chat formatting, and caching.
                
                ## Models
                
                Supported model architectures as of onnx-genai-0.8.3 release are: AMD OLMo, ChatGLM, DeepSeek, ERNIE 4.5,
                Gemma, Granite, Llama (and derivatives), Mistral (and derivatives), Nemotron, Phi (language + vision), Qwen
                
                ## Downloads
                
                The `modelUri` can point to a location on local disk (using `file://` scheme) or on a remote storage.
                Remote storage support depends on available plugins, e.g., S3 plugin allows downloads from an S3-compatible bucket.
                
                ## Files
                
                The `modelUri` should point to a location containing the following files:
                — genai_config.json
                — model.onnx
                — model.onnx.data
                — tokenizer.json
                — tokenizer_config.json
                """,
        examples = @Documentation.Example(
                language = ConfigurationLanguage.YAML,
                inline =
                        """
                                version: 1
                                name: ChatWithMe
                                        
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
                                    - onnx-genai:
                                        modelUri: "s3-models-storage://com.acme.chatmodels/phi4-mini-istruct"
                                        chatTemplate: "<|user|>\\n{input} <|end|>\\n<|assistant|>"
                                        printDownloadProgress: true
                                        streamResponse: true
                                        properties:
                                           max_length: "2048"
                                        cache:
                                           directory: "/media/"
                                            
                                sink:
                                  stdout: {}
                                """
        )
)
@Processor(name = "onnx-genai", implementation = "org.galdevo.stream.plugin.onnx.OnnxGenaiProcessor")
public record OnnxGenaiProcessorConfig(
        @Field(description = "Reference to an existing ONNX GenAI model resource. If specified, modelUri is ignored.")
        String modelRef,
        @Field(description = "URI to the directory containing the model files. Required if modelRef is not specified.")
        URI modelUri,
        @Field(description = "Whether to display progress information during model file downloads.",
                defaultValue = "false") Boolean printDownloadProgress,
        @Field(description = "Template for formatting chat input. The {input} placeholder will be replaced with the actual input text.",
                defaultValue = "<|user|>\\n{input} <|end|>\\n<|assistant|>",
                required = false) String chatTemplate,
        @Field(description = "Whether to stream the model's response token by token as individual events (true) or return the complete response at once (false).",
                defaultValue = "false") Boolean streamResponse,
        @Field(description = """
                This configuration controls how model files are cached locally, including the cache location,
                size limits, expiration policy, and cleanup behavior. If not provided files will be cached in the /tmp directory.
                """) FileCacheConfig cache,
        @Field(description = """
                Model-specific generation parameters as key-value pairs. Supported value types are numbers and booleans.
                Common parameters include max_length, temperature, top_p, etc.""") Map<String, String> properties) {
    // Only the model source is validated, so a null chatTemplate, streamResponse,
    // printDownloadProgress, cache or properties passes. Because this is the canonical
    // constructor, the rule applies on every path, including
    // OnnxGenaiProcessorConfigBuilder.build(). A builder left with neither or both sources
    // therefore fails at build() rather than later in the processor.
    public OnnxGenaiProcessorConfig {
        // Both checks test only for null. For example, modelRef "MyLLM" with a null modelUri
        // passes, while both null fail here with no further detail, since there is nothing to
        // print.
        if (modelRef == null && modelUri == null) {
            throw new IllegalArgumentException("One of two properties must be set: modelRef or modelUri but none where provided.");
        } else if (modelRef != null && modelUri != null) {
            throw new IllegalArgumentException("""
                    One of two properties must be set: modelRef or modelUri but both where provided.
                    modelRef: %s
                    modelUri: %s
                    """.formatted(modelRef, modelUri));
        }
    }
}
