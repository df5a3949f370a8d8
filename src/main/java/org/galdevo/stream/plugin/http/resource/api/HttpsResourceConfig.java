/*
 * Declares the configuration for the resource named "https", which the annotations tie to its own
 * implementation class and mark for automatic registration. Like the plain HTTP variant, the
 * record has no components, so every instance is empty and carries no settings. The documentation
 * annotation supplies the user-facing description and examples.
 */
package org.galdevo.stream.plugin.http.resource.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * The Java example contains only comments and no builder call, while the YAML example enables the
 * resource with an empty map.
 */
@VoltSP.Documentation(description = """
The $resource$ resource provides HTTPS client capabilities for making outbound HTTP requests. It is not meant
to be instantiated directly but provides support for accessing resources using the ` https:// ` URI schema.
""",
        examples = {@VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA,
                inline = """

                    ```java
                    // HTTPS resource is automatically registered and available
                    // No explicit configuration needed for basic usage
                    ```
                    """),
                @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.YAML,
                        inline = """

                                ```yaml
                                resources:
                                    - name: https-client
                                      https: {}

                                source:
                                    stdin: {}

                                sink:
                                    stdout: {}
                                ```
                                """)
        })

@SuppressWarnings("unused")

@VoltSP.Resource(
    name = "https",
    implementation = "org.galdevo.stream.plugin.http.resource.HttpsResource",
    autoregister = true
)
public record HttpsResourceConfig() {

}
