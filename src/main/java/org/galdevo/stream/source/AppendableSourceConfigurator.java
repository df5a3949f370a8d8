/*
 * Carries the two required settings of the appendable source: a name that AppendableSource turns
 * into the tag SOURCE@name, and the AppendPoint it drains. The annotations register it as source
 * appendable, implemented by AppendableSource.
 */
package org.galdevo.stream.source;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Documentation(description = """
  The $source$ can be filled with event from the outside and after the source is created and fully configured.
  Mind that the $source$ itself is not thread-safe, but the append point can synchronize event consumption with any async producer.
  """)
@VoltSP.Source(
  name = "appendable",
  implementation = "org.galdevo.stream.source.AppendableSource"
)
public record AppendableSourceConfigurator<E>(
  @VoltSP.Documentation.Field(
    description = """
      A label for data producer""",
    required = true
  )
  String appendPointName,
  @VoltSP.Documentation.Field(
    description = """
      Append point""",
    required = true
  )
  AppendPoint<E> appendPoint
) {
}
