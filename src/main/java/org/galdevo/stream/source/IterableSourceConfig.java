/*
 * Declares the configuration of the in-memory collection source: the list of elements to emit.
 * Annotations register it as source collection, implemented by IterableSource.
 */
package org.galdevo.stream.source;

import java.util.List;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Documentation(description = """
  The $source$ source generates a stream of data items from an iterable collection.
  It is useful for testing or for scenarios where data is pre-defined and available in-memory.
  """,
  configurations = {
    @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA, code = """
      IterableSource.iterate("item1", "item2", "item3");
      """),
    @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML, code = """
      source:
        collection:
          elements:
            - "item1"
            - "item2"
            - "item3"
      """)
  }
)
@VoltSP.Source(
  name = "collection",
  implementation = "org.galdevo.stream.source.IterableSource"
)
public record IterableSourceConfig<T>(
  @VoltSP.Documentation.Field(
    description = """
      Elements to emit.""",
    required = true
  )
  List<T> elements) {

}
