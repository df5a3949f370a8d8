/*
 * Declares the immutable settings for the network sink: the protocol, the target host and port,
 * and an optional exception handler. The record has an empty body and does no checking itself.
 * NetworkSinkConfigBuilder.build supplies the checks: type and address must be set, and the
 * address needs both a port and a non-blank host.
 */
package org.galdevo.stream.plugin.network.api;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;

/**
 * The implementation is named by a string, so the compiler does not check a rename or move of that
 * sink class. The keys in the YAML sample under sink.network are the same two keys that
 * NetworkSinkConfigBuilder.configureBuilder reads.
 */
@VoltSP.Sink(
        name = "network",
        implementation = "org.galdevo.stream.plugin.network.NetworkStreamSink"
)
@VoltSP.Documentation(description =
        """
        The $sink$ sink is a socket-based sink that facilitates sending byte data over the network via protocols
         such as UDP or TCP. It supports Helm-based auto-configuration.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.JAVA,
                        code = """
                        NetworkStreamSinkConfigurator sinkConfig = new NetworkStreamSinkConfigurator()
                           .withType(NetworkType.UDP)
                           .withAddress("127.0.0.1:3000");
                        """
                ),
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.YAML,
                        code = """
                                sink:
                                  network:
                                    type: udp
                                    address: 10.11.12.13:34567
                                """
                )
        },
        examples = {}
)
public record NetworkSinkConfig(
        @VoltSP.Documentation.Field(
                required = true,
                description = "Specifies the network protocol to use"
        )
        NetworkType type,

        @VoltSP.Documentation.Field(
                required = true,
                description = "Sets the target address in the format `host:port`."
        )
        HostAndPort address,

        @VoltSP.Documentation.Field(
                description = "Allows a custom exception handler to process errors during execution."
        )
        ExceptionHandler exceptionHandler
) {
}
