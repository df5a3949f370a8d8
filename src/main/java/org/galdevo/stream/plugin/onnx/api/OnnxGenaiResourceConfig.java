/*
 * Describes a shared onnx-genai model resource: the model location, whether to print download
 * progress, and how downloaded files are cached. The @Resource annotation names the resource
 * onnx-genai and its implementation class as a string. In the example, a processor points at it
 * through modelRef "MyLLM", while only the resource holds modelUri and the cache settings. Unlike
 * OnnxGenaiProcessorConfig, this record has no modelRef and no compact constructor, so it enforces
 * nothing at construction. modelUri is marked required only through the annotation's required =
 * true, and printDownloadProgress can be null because the record applies no default.
 */
package org.galdevo.stream.plugin.onnx.api;

import java.net.URI;

import org.galdevo.stream.plugin.download.api.FileCacheConfig;
import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Resource;

@Documentation(
        description = """
                This $resource$ resource loads and initializes an ONNX GenAI model that processors can reference.
                It handles downloading and caching of model files, as well as loading the necessary native libraries.
                
                See the official ONNX GenAI [github repo](https://github.com/microsoft/onnxruntime-genai) for more information.
                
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
                                  - name: "MyLLM"
                                    onnx-genai:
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
                                """
        )
)
@Resource(name = "onnx-genai", implementation = "org.galdevo.stream.plugin.onnx.OnnxGenaiResource")
public record OnnxGenaiResourceConfig(
        @Field(description = "URI to the directory containing the model files. Required if modelRef is not specified.",
                required = true) URI modelUri,
        @Field(description = "Whether to display progress information during model file downloads.",
                defaultValue = "false") Boolean printDownloadProgress,
        @Field(description = """
                This configuration controls how model files are cached locally, including the cache location,
                size limits, expiration policy, and cleanup behavior. If not provided files will be cached in the /tmp directory.
                """) FileCacheConfig cache) {
}
