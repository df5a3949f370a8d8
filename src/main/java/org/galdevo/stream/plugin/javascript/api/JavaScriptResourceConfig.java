package org.galdevo.stream.plugin.javascript.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the JavaScript resource.
 */
@VoltSP.Documentation(
        description = """
                This plugin allows execution of JavaScript code on streamed data using the GraalVM JavaScript engine.

                ## JavaScript API

                The JavaScript code can access the `input` data passed to the resource.
                
                The JavaScript code should define a function named 'process' that takes the input data and returns the output data:
                
                ```javascript
                function process(input) {
                  var output = ...
                  return output;
                }
                ```
                
                ## Security Considerations
                
                The JavaScript resource runs with limited permissions by default.
                In this configuration, it is granted access to public Java methods and fields,
                allowing interaction with host objects such as calling methods like Map.get() or
                accessing simple properties.
                """
)
@VoltSP.Resource(name = "javascript-engine", implementation = "org.galdevo.stream.plugin.javascript.JavaScriptResource", autoregister = true)
public record JavaScriptResourceConfig() {
}
