/*
 * Declares the configuration record for the sink registered as "blackhole", which has no
 * components, and carries its description, Java and YAML configuration snippets and a usage
 * example as annotation text. The @VoltSP.Sink annotation links that name to BlackholeSink through
 * a fully qualified class-name string.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.processor.VoltSP;

/**
 * The YAML snippet maps the sink name to an empty map because the record has nothing to set; the
 * implementation name below is a plain string, so renaming or moving BlackholeSink would not be
 * caught by the compiler.
 */
@VoltSP.Documentation(
        description =
        """
        The $sink$ sink discards all the data it consumes.

        It is mainly used for testing or for scenarios where data output is not required.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code =
                """
                BlackholeSink<String> sink = new BlackholeSink<>();
                """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code =
                """
                sink:
                  blackhole: {}
                """),
        },
        examples = {
            @VoltSP.Documentation.Example(language = VoltSP.ConfigurationLanguage.JAVA, inline =
                """

                ```java
                stream
                  .consumeFromSource(...)
                  .terminateWithSink(new BlackholeSink<>());
                ```
                """
            ),
        }
)
@VoltSP.Sink(
        name = "blackhole",
        implementation = "org.galdevo.stream.sink.BlackholeSink"
)
public record BlackholeSinkConfig() {
}
