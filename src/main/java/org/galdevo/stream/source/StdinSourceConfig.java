package org.galdevo.stream.source;

import org.galdevo.stream.processor.VoltSP;

/**
 * Configuration record for {@link StdinSource}.
 */
@VoltSP.Documentation(
    description = "The $source$ source reads data items from standard input (stdin), treating each line as a separate data item.\n" +
                  "It is useful for interactive scenarios or debugging where input is provided manually.\n",
    configurations = {
            @VoltSP.Documentation.Configuration(
                    language = VoltSP.ConfigurationLanguage.JAVA,
                    code = "StdinSource source = new StdinSource();\n"
            ),
            @VoltSP.Documentation.Configuration(
                    language = VoltSP.ConfigurationLanguage.YAML,
                    code = "source:\n" +
                           "  stdin: {}\n"
            )
    }
)
@VoltSP.Source(
    name = "stdin",
    implementation = "org.galdevo.stream.source.StdinSource"
)
public record StdinSourceConfig() {
}
