package org.galdevo.stream.plugin.python.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the Python resource.
 */
@VoltSP.Resource(
    name = "python-engine",
    implementation = "org.galdevo.stream.plugin.python.PythonResource",
    autoregister = true
)
@VoltSP.Documentation(
    description = """
        This plugin allows execution of Python code on streamed data using the GraalVM Python engine.

        ## Python API

        The Python code can access the `input` data passed to the resource.

        The Python code should define a function named `process` that takes the input data and returns the output data:

        ```python
        def process(input):
            # ...
            return output
        ```

        To read or write stage-scoped values via the stash, define `process_with_context` instead; it receives the
        stash context as a second argument:

        ```python
        def process_with_context(input, context):
            context.stash("key", input)
            return context.get("other")
        ```

        ## Security Considerations

        The Python resource runs with limited permissions by default.
        In this configuration, it is granted access to public Java methods and fields,
        allowing interaction with host objects such as calling methods like Map.get() or
        accessing simple properties.
        """
)
public record PythonResourceConfig() {

}
