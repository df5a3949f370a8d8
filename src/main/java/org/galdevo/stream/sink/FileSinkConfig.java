/*
 * Declares the configuration record for the "file" sink: the output directory, the delimiter
 * written after each item, and the function that turns an item into bytes. Annotations carry the
 * user-facing documentation and snippets. The compact constructor fills in defaults so FileSink
 * can use delimiter and encoder without null checks. dirPath is left as given and is required only
 * by the builder.
 */
package org.galdevo.stream.sink;

import java.nio.charset.Charset;
import java.util.function.Function;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Documentation(
        description =
        """
        The $sink$ sink writes streamed data items to files within a specified directory.

        Each worker will write data to a different file with a unique random name.
        As a result it supports parallelism higher than `1`.

        All strings are printed using `UTF-8`. The file is not `f-synced`.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code =
                """
                FileSink<String> sink = new FileSink<>("/path/to/output/directory");
                """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code =
                """
                sink:
                  file:
                    dirPath: "/path/to/output/directory"
                """),
        }
)
@VoltSP.Sink(
        name = "file",
        implementation = "org.galdevo.stream.sink.FileSink"
)
public record FileSinkConfig<T>(
        @VoltSP.Documentation.Field(
                description = "Path to the output directory.",
                required = true
        )
        String dirPath,
        @VoltSP.Documentation.Field(
                description = "Event delimiter that will be appended to the file between writing consecutive events."
        )
        String delimiter,
        @VoltSP.Documentation.Field(
                description = "Code that converts incoming elements to bytes for writing into the file."
        )
        Function<T, byte[]> encoder)
{
    // Defaults apply whether the record comes from FileSinkConfigBuilder or is constructed
    // directly, so passing null for either component is allowed.
    public FileSinkConfig {
        if (delimiter == null) {
            delimiter = System.lineSeparator();
        }
        // The default encoder calls toString() and encodes with the platform default charset, like
        // the FileSink(String) constructor. A null item would make it throw a
        // NullPointerException.
        if (encoder == null) {
            encoder = input -> input.toString().getBytes(Charset.defaultCharset());
        }
    }
}
