/*
 * Holds the settings for the Python stream processor: an inline script, a URI pointing at a
 * script, and a timeout. The class annotations register this record as the processor named
 * "python" and give the implementation class by its fully qualified name. They also supply the
 * user-facing description and a YAML example. Building a value checks only that some script source
 * is present. Either source may be set alone, and both may be set together. The timeout is passed
 * through unchecked, so it can be null here.
 */
package org.galdevo.stream.plugin.python.api;

import java.net.URI;
import java.time.Duration;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the Python processor.
 *
 * @param script Python code to execute
 * @param scriptUrl URL to a Python file to execute
 * @param timeout Maximum execution time in milliseconds
 */
@VoltSP.Processor(
    name = "python",
    implementation = "org.galdevo.stream.plugin.python.PythonProcessor"
)
@VoltSP.Documentation(
    description = """
        This plugin allows execution of Python code on streamed data using the GraalVM Python engine.

        ## Features

        - Execute Python code on input data
        - Load Python code from a file or provide it inline
        - Set a timeout for Python execution
        - Access input data from Python
        - Emit output data from Python

        The Python processor can also be configured to limit script execution time.

        ## Python API

        The JavaScript code can access the `input` data passed to the processor.

        The Python code should define a `process` function that takes the input data and returns the output data:

        ```python
        def process(input):
          # Process the input data
          return output
        ```

        ## Security Considerations

        The Python processor runs with limited permissions by default. It cannot access the file system, network, or other system resources unless explicitly allowed.
        """,
    examples = @VoltSP.Documentation.Example(
        language = VoltSP.ConfigurationLanguage.YAML,
        inline = """
            Capitalise all strings.

            ```yaml
            version: 1
            name: PythonProcessorExample

            source:
              file:
                path: "input.txt"

            processors:
              - python:
                  name: "python-processor"
                  script: |
                    def process(input):
                      if isinstance(input, str):
                        return input.upper()
                      return input

            sink:
              stdout: {}
            ```
            """
    )
)
public record PythonProcessorConfig(
    @VoltSP.Documentation.Field(description = "Python code to execute") String script,
    @VoltSP.Documentation.Field(description = "URL to a Python file to execute") URI scriptUrl,
    @VoltSP.Documentation.Field(defaultValue = "1s", description = "Maximum execution time in milliseconds") Duration timeout) {
    // The compact constructor runs on every construction, including the one in
    // PythonProcessorConfigBuilder.build(), so no instance can exist without a script source.
    public PythonProcessorConfig {
        // Rejects only the case where both sources are absent; for example (null,
        // URI.create("file:job.py"), null) is accepted, while (null, null, Duration.ofSeconds(1))
        // throws. An empty script string counts as present.
        if (script == null && scriptUrl == null) {
            throw new IllegalArgumentException("Either script or scriptUrl must be provided");
        }
    }

}
