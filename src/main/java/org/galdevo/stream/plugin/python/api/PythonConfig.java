/*
 * Declares the settings record for the processor registered under the name python, whose
 * implementation class is named in the annotation as a string. The documentation annotation
 * carries the user-facing description and a YAML example, while the record itself holds the inline
 * script, the script URL and the timeout. The compact constructor rejects a record that has
 * neither script source, so any instance built through it carries at least one of them.
 */
package org.galdevo.stream.plugin.python.api;

import java.net.URI;
import java.time.Duration;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the Python processor.
 *
 * @param script   The Python code to execute
 * @param scriptUrl The URL to a Python file to execute
 * @param timeout  The maximum execution time in milliseconds
 */
@VoltSP.Documentation(description = "This plugin allows execution of Python code on streamed data using the GraalVM Python engine.\n\n"
        + "## Features\n\n"
        + "- Execute Python code on input data\n"
        + "- Load Python code from a file or provide it inline\n"
        + "- Set a timeout for Python execution\n"
        + "- Access input data from Python\n"
        + "- Emit output data from Python\n\n"
        + "The Python processor can also be configured to limit script execution time.\n\n"
        + "## Python API\n\n"
        + "The JavaScript code can access the `input` data passed to the processor.\n\n"
        + "The Python code should define a `process` function that takes the input data and returns the output data:\n\n"
        + "```python\n"
        + "def process(input):\n"
        + "  # Process the input data\n"
        + "  return output\n"
        + "```\n\n"
        + "## Security Considerations\n\n"
        + "The Python processor runs with limited permissions by default. It cannot access the file system, network, or other system resources unless explicitly allowed.\n",
        examples = @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML, inline = "Capitalise all strings.\n\n"
                + "```yaml\n"
                + "version: 1\n"
                + "name: PythonProcessorExample\n"
                + "\n"
                + "source:\n"
                + "  file:\n"
                + "    path: \"input.txt\"\n"
                + "\n"
                + "pipeline:\n"
                + "  processors:\n"
                + "    - python:\n"
                + "        name: \"python-processor\"\n"
                + "        script: |\n"
                + "          def process(input):\n"
                + "            if isinstance(input, str):\n"
                + "              return input.upper()\n"
                + "            return input\n"
                + "\n"
                + "sink:\n"
                + "  stdout: {}\n"
                + "```\n")
)
@VoltSP.Processor(name = "python", implementation = "org.galdevo.stream.plugin.python.PythonProcessor")
public record PythonConfig(@VoltSP.Documentation.Field(description = "Python code to execute") String script,
                         @VoltSP.Documentation.Field(description = "URL to a Python file to execute") URI scriptUrl,
        @VoltSP.Documentation.Field(description = "Maximum execution time in milliseconds", defaultValue = "1s") Duration timeout) {
    // Runs before the fields are assigned and checks only that a script source exists, so both
    // sources may be set at once and timeout may hold any value, including null.
    public PythonConfig {
        // For example, a builder that never set script or scriptUrl reaches here with both null
        // and fails with IllegalArgumentException, while setting only scriptUrl passes.
        if (script == null && scriptUrl == null) {
            throw new IllegalArgumentException("Either script or scriptUrl must be provided");
        }
    }
}
