package org.galdevo.stream.plugin.java.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration for the Java resource.
 */
@VoltSP.Documentation(
        description = """
                This plugin allows execution of Java code on streamed data.
                
                ## Java API
                
                The Java code can access the `Object input` data passed to the resource.
                
                The Java code should define a function named 'process' that takes the Object input data and returns the output data.
                Code can be specific about output data type.
                
                ```java
                public class MyProc {
                    public static String process(Object input) {
                        return String.valueOf(input).toUpperCase();
                    }
                }
                ```
                """
)
@VoltSP.Resource(
        name = "java-engine",
        implementation = "org.galdevo.stream.plugin.java.JavaResource",
        autoregister = true
)


public record JavaResourceConfig() {
}
