/*
 * Holds the settings for the network source: bind address, protocol, the decoder that turns
 * received data into values of type T, socket options as strings, and an optional exception
 * handler. T is fixed by the decoder, so a NetworkSourceConfig<String> needs a Decoder<String>.
 * Validation lives in NetworkSourceConfigBuilder.build, which requires an address with host and
 * port, a type and a decoder, and leaves socketOptions and exceptionHandler unchecked. The record
 * keeps the map reference it is given. The builder's own map, or a caller's map passed to
 * withSocketOptions, is therefore shared with the config, and later entries added through the
 * builder show up in it.
 */
package org.galdevo.stream.plugin.network.api;

import java.util.Map;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoder;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;

@VoltSP.Source(
        name = "network",
        implementation = "org.galdevo.stream.plugin.network.NetworkStreamSource"
)
@VoltSP.Documentation(description = """
        The $source$ source opens server socket and receives data from network using UDP or TCP protocol.
        """,
        configurations = {
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.JAVA,
                        code = """
                                NetworkSourceConfig<String> config = NetworkSourceConfigBuilder
                                         .<String>builder()
                                         .withAddress("0.0.0.0", 123)
                                         .withType(NetworkType.UDP)
                                         .withExceptionHandler(...)
                                         .withDecoder(Decoders.toLinesDecoder())
                                         .addSocketOptionsEntry("SO_LINGER", "1")
                                         .addSocketOptionsEntry("TCP_NODELAY", "true")
                                         .build();
                                """
                ),
                @VoltSP.Documentation.Configuration(
                        language = VoltSP.ConfigurationLanguage.YAML,
                        code = """
                                source:
                                   network:
                                     type: udp
                                     address: "0.0.0.0:34567"
                                     decoder: "lines"
                                     socketOptions:
                                       SO_RCVBUF: 65536
                                       SO_TIMEOUT: 1000
                                """
                )
        },
        examples = @VoltSP.Documentation.Example(
                language = VoltSP.ConfigurationLanguage.JAVA,
                inline = """
                        
                        ```java
                        stream
                               .withName("Read data from TCP socket and print to stdout")
                               .consumeFromSource(
                                       NetworkSourceConfigBuilder.<String>builder()
                                           .withAddressPort(42)
                                           .withType(NetworkType.TCP)
                                           .withDecoder(Decoders.toLinesDecoder())
                               )
                               .terminateWithSink(Sinks.stdout());
                        ```
                        """)
)
public record NetworkSourceConfig<T>(
        @VoltSP.Documentation.Field(
                required = true,
                description = """
                        The address to bind server socket to. If the IP/host is omitted then `0.0.0.0` is assumed.
                        The IP is useful if the host has multiple network interfaces.""",
                defaultValue = "0.0.0.0"
        )
        HostAndPort address,

        @VoltSP.Documentation.Field(
                required = true,
                description = "Specifies the network protocol type."
        )
        NetworkType type,
        @VoltSP.Documentation.Field(
                required = true,
                description = """
                        Decoder to be applied to received data.
                        Examples are decoders that convert incoming data to string or to byte arrays.
                        For ready-to-use decoders check `org.galdevo.stream.api.network.Decoders` defined in
                        `volt-stream-connectors-api`.
                        """
        )
        Decoder<T> decoder,
        @VoltSP.Documentation.Field(
                description = """
                        Configures operating system options to be applied to the server socket.
                        Supported values are: `SO_SNDBUF`, `SO_RCVBUF`, `SO_TIMEOUT`, `SO_KEEPALIVE`, `SO_LINGER`, `SO_BACKLOG`, `TCP_NODELAY`.
                        """
        )
        Map<String, String> socketOptions,
        @VoltSP.Documentation.Field(
                description = """
                        Custom exception handler enabling interception of all errors related to this source.
                        """
        )
        ExceptionHandler exceptionHandler
) {
}
