/*
 * Defines the settings for a stream processor that runs JavaScript: either inline source text or a
 * URI pointing to a script file. The annotations attach user-facing documentation and a YAML
 * example. They also register the record under the processor name "javascript", with the
 * implementation class given as a string, so the processor is bound by name rather than by a
 * compiled reference. The compact constructor is the only validation. It rejects a config that has
 * neither value and keeps both values when both are set.
 */
package org.galdevo.stream.plugin.javascript.api;

import java.net.URI;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the JavaScript processor.
 */
@VoltSP.Documentation(
        description = """
                This plugin allows execution of JavaScript code on streamed data using the GraalVM JavaScript engine.
                
                ## Features
                
                - Execute JavaScript code on input data
                - Load JavaScript code from a file or provide it inline
                - Access input data from JavaScript
                - Emit output data from JavaScript
                
                The JavaScript processor can also be configured to limit script execution time.
                
                ## JavaScript API
                
                The JavaScript code can access the `input` data passed to the processor.
                
                The JavaScript code should define a `process` function that takes the input data and returns the output data:
                
                ```javascript
                function process(input) {
                  // Process the input data
                  return output;
                }
                ```
                
                Alternatively, for stash-aware processing:
                
                ```javascript
                function processWithContext(input, context) {
                  context.stash("key", "value");
                  return input;
                }
                ```
                
                ## Security Considerations
                
                The JavaScript processor runs with limited permissions by default. It cannot access the file system, network, or other system resources unless explicitly allowed.
                """,
        examples = @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML,
                inline = """
                        Capitalise all strings.
                        
                        ```yaml
                        version: 1
                        name: JavaScriptProcessorExample
                        
                        source:
                          file:
                            path: "input.txt"
                        
                        processors:
                          - javascript:
                              script: |
                                function process(input) {
                                  if (typeof input === 'string') {
                                    return input.toUpperCase();
                                  }
                                  return input;
                                }
                        
                        sink:
                          stdout: {}
                        ```
                        """
        ))
@VoltSP.Processor(name = "javascript", implementation = "org.galdevo.stream.plugin.javascript.JavaScriptProcessor")
public record JavaScriptProcessorConfig(
        @VoltSP.Documentation.Field(description = "JavaScript code to execute")
        String script,

        @VoltSP.Documentation.Field(description = "URL to a JavaScript file to execute")
        URI scriptUrl
) {

    // Compact constructor: this check runs before the fields are assigned. Every instance passes
    // through it, whether it comes from JavaScriptProcessorConfigBuilder.build() or from a direct
    // constructor call.
    public JavaScriptProcessorConfig {
        // Only the case where both values are null is rejected. An empty script string counts as
        // provided, and setting both is allowed. Example: new JavaScriptProcessorConfig(null,
        // null) throws IllegalArgumentException, while new JavaScriptProcessorConfig("", null)
        // succeeds.
        if (script == null && scriptUrl == null)
            throw new IllegalArgumentException("Either script or scriptUrl must be provided");
    }

}
