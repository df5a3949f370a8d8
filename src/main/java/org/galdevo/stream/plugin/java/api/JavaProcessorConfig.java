/*
 * Declares the configuration record for the stream processor registered under the name java. It
 * carries either inline Java source or a URI to a source file. The annotations attach user-facing
 * documentation with a YAML example, and name the implementing class as a string.
 */
package org.galdevo.stream.plugin.java.api;

import java.net.URI;

import org.galdevo.stream.processor.VoltSP;

/**
 * Both fields are plain record components with no checks, so either, both or neither may be null.
 * Nothing in this record picks between source and sourceUri when both are set. The description
 * states the contract for supplied code: a static or instance process(Object) method, a
 * one-argument lambda, or a method reference other than this:: or super::.
 */
@VoltSP.Documentation(
        description = "This plugin allows execution of dynamically provided Java code on streamed data.\n\n"
                + "The supplied Java source must declare exactly one of the following:\n"
                + "1. A class with either:\n"
                + "- public static Object process(Object input), or\n"
                + "- public Object process(Object input) and a public no-arg constructor\n"
                + "2. A lambda expression compatible with a functional interface that accepts one argument and returns an object.\n"
                + "3. A method reference (e.g., java.lang.String::toUpperCase), though references such as this:: or super:: are not supported.\n\n"
                + "At runtime, this plugin compiles the provided Java source and invokes the process(Object input) logic\n"
                + "for each record in the stream, returning the resulting object for downstream processing.\n\n"
                + "Note: The user-supplied code must be syntactically correct and compile without errors in other case VoltSP will close.\n"
                + "Also, the runtime environment must have access to any external classes referenced by the user code.\n",
        examples = @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML, inline = """
                Example pipeline using inline Java source.

                ```yaml
                version: 1
                name: JavaProcessorExample

                source:
                  collection: ["a", "b", "c"]

                processors:
                  - java:
                      source: |
                        public class MyProc {
                          public static Object process(Object input) {
                            return String.valueOf(input).toUpperCase();
                          }
                        }

                sink:
                  stdout: {}
                ```
                """)
)
@VoltSP.Processor(
        name = "java",
        implementation = "org.galdevo.stream.plugin.java.JavaProcessor"
)
public record JavaProcessorConfig(
        @VoltSP.Documentation.Field(description = "Java source code to compile and execute")
        String source,

        @VoltSP.Documentation.Field(description = "URI to a Java source file to compile and execute")
        URI sourceUri
) {
}
