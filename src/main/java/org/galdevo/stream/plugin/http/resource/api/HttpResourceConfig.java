/*
 * Declares the configuration for the resource named "http", which the annotations tie to its
 * implementation class and mark for automatic registration. The record has no components, so every
 * built instance carries no settings and the builder only ever creates it empty. The documentation
 * annotation supplies the user-facing description together with a Java and a YAML example.
 */
package org.galdevo.stream.plugin.http.resource.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * The description uses the $resource$ placeholder, and the YAML example enables the resource with
 * an empty map because there is nothing to configure.
 */
@VoltSP.Documentation(description = """
The $resource$ resource provides HTTP client capabilities for making outbound HTTP requests. It is not meant
to be instantiated directly but provides support for accessing resources using the ` http:// ` URI schema.
""",
        examples = {@VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA,
                inline = """

                    ```java
                    // HTTP resource is automatically registered and available
                    // No explicit configuration needed for basic usage
                    HttpResourceConfigBuilder.builder().build();
                    ```
                    """),
                @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML,
                        inline = """

                                ```yaml
                                resources:
                                    - name: http-client
                                      http: {}

                                source:
                                    stdin: {}

                                sink:
                                    stdout: {}
                                ```
                                """)
        })

@SuppressWarnings("unused")

@VoltSP.Resource(
    name = "http",
    implementation = "org.galdevo.stream.plugin.http.resource.HttpResource",
    autoregister = true
)
public record HttpResourceConfig() {

}
