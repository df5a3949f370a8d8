/*
 * Declares the one-setting configuration of the file source, registered as source file with
 * FileSource as its implementation. The documentation states the parallelism-of-1 limit that
 * FileSource.configure enforces.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Documentation(description = """
  The $source$ source reads data items from a specified file, where each line is treated as a new data item.
  It is useful for streaming data stored in text files.
  It requires parallelism to be set to `1` as only one thread can read lines from the file.
  """,
  configurations = {
    @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code = """
      FileSource.withNewlineDelimiter("/path/to/input.txt");
      """),
    @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code = """
      source:
        file:
          path: "/path/to/input.txt"
      """)
  }
)
@VoltSP.Source(
  name = "file",
  implementation = "org.galdevo.stream.source.FileSource"
)
public record FileSourceConfig(
  @VoltSP.Documentation.Field(
    description = """
      Path to the file that is the source of data.""",
    required = true
  )
  String path) {

}
