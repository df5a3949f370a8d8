/*
 * Declares the configuration record for the "singlefile" sink, whose only component is the path of
 * the file to append to, and attaches its documentation and Java and YAML snippets. The record
 * does not check path itself. SingleFileSinkConfigBuilder.build() rejects a missing one, and
 * SingleFileSink opens the file only in configure.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.processor.VoltSP;

/**
 * The "singlefile" name here matches SingleFileSinkProvider.componentName() and the last segment
 * of SingleFileSinkConfigBuilder.CONFIG_PATH.
 */
@VoltSP.Documentation(
        description =
        """
        The $sink$ sink writes stream items to a single local output file using buffered I/O.
         It ensures data durability by performing an fsync every few lines.

        It requires parallelism to be set to `1` - only a single thread can write to it.

        The file will be created if does not exist, otherwise new elements will be appended to it.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code =
                """
                SingleFileSinkConfigBuilder.builder()
                     .withPath("/path/to/output.txt");
                """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code =
                """
                sink:
                  singlefile:
                    path: "/path/to/output.txt"
                """),
        }
)
@VoltSP.Sink(
        name = "singlefile",
        implementation = "org.galdevo.stream.sink.SingleFileSink"
)
public record SingleFileSinkConfig(
        @VoltSP.Documentation.Field(
                description = "The file to append data to. Cannot be a directory.",
                required = true
        )
        String path)
{

}
