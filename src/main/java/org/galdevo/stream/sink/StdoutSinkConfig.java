/*
 * Declares the configuration record for the console sink. The record has no components. Its
 * annotations register it as the sink named stdout, implemented by StdoutSink, and attach Java and
 * YAML usage samples.
 */
package org.galdevo.stream.sink;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Documentation(description = """
  The $sink$ sink writes streamed data items to the standard output (console).
   It is useful for debugging or logging streamed data.
  """,
  configurations = {
    @VoltSP.Documentation.Configuration(
      language = VoltSP.ConfigurationLanguage.JAVA,
      code = """
      StdoutSink sink = new StdoutSink();
      """
    ),
    @VoltSP.Documentation.Configuration(
      language = VoltSP.ConfigurationLanguage.YAML,
      code = """
      sink:
        stdout: {}
      """
    )
  }
)
@VoltSP.Sink(
  name = "stdout",
  implementation = "org.galdevo.stream.sink.StdoutSink"
)
public record StdoutSinkConfig() {

}
