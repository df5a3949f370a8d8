/*
 * Declares the settings record for the processor registered as "javascript", naming its
 * implementation class by a string and carrying user-facing documentation with a YAML example. A
 * config holds inline script text, a URI to a script, or both. The compact constructor checks that
 * at least one of the two is given. JavaScriptConfigBuilder.build() creates instances, so an
 * incomplete builder fails there.
 */
package org.galdevo.stream.plugin.javascript.api;

import java.net.URI;

import org.galdevo.stream.processor.VoltSP;

/**
 * The description and example are documentation strings only. Nothing in this record applies the
 * time limits or permissions they describe.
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

        ## Security Considerations

        The JavaScript processor runs with limited permissions by default. It cannot access the file system, network, or other system resources unless explicitly allowed.
        """,
    examples = @VoltSP.Documentation.Example(
        language = VoltSP.ConfigurationLanguage.YAML,
        inline = """
            Capitalise all strings.
            
            ```yaml
            version: 1
            name: JavaScriptProcessorExample
            
            source:
              file:
                path: "input.txt"
            
            pipeline:
              processors:
                - javascript:
                    name: "js-processor"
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
            """)
)
@VoltSP.Processor(name = "javascript", implementation = "org.galdevo.stream.plugin.javascript.JavaScriptProcessor")
public record JavaScriptConfig(
    @VoltSP.Documentation.Field(description = "JavaScript code to execute") String script,
    @VoltSP.Documentation.Field(description = "URL to a JavaScript file to execute") URI scriptUrl
) {
    // Runs on every construction, including through the builder. Only null is tested, so an empty
    // script "" passes, and setting both fields is also accepted.
    public JavaScriptConfig {
        // For example, new JavaScriptConfig(null, null) throws, while new
        // JavaScriptConfig("function process(i){return i;}", null) succeeds.
        if (script == null && scriptUrl == null) {
            throw new IllegalArgumentException("Either script or scriptUrl must be provided");
        }
    }
}
