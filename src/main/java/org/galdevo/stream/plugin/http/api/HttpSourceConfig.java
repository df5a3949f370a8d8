/*
 * Carries the settings an HTTP source runs with: the bind address, a payload decoder, the request
 * path, header names to pass on, a content size limit, accepted content types, a read idle
 * timeout, an exception handler, optional SSL and socket options. The @Source annotation links it,
 * under the name http, to an implementation class given as a string. The required and defaultValue
 * entries of each @Field are metadata only; the record applies no defaults and does no checks, so
 * a directly constructed instance holds exactly what is passed, nulls included. maxContentSize is
 * a boxed Integer and may be null; its documented default, 1048576 bytes, is 1024 × 1024, or 1 MB.
 * The decoder is typed Decoder<?>, so the record does not fix a payload type.
 */
package org.galdevo.stream.plugin.http.api;

import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.JAVA;
import static org.galdevo.stream.processor.VoltSP.ConfigurationLanguage.YAML;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.decoder.Decoder;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Source;
import org.galdevo.stream.security.api.SslConfig;

/**
 * The Java and YAML samples are text blocks inside the annotation and are never compiled, so they
 * must be kept in step with the record by hand. The YAML keys mirror the component names, such as
 * readIdleTimeout and expectedContentTypes, and headers is a list of names because that component
 * is a Set<String>. Renaming a component therefore means updating these samples as well.
 */
@VoltSP.Documentation(
    description = """
        The $source$ listens for incoming connections, accepting HTTP/1.1 POST requests and processing them accordingly.
        """,
    configurations = {
        @VoltSP.Documentation.Configuration(
            language = JAVA,
            code = """
                HttpSourceConfig<CharSequence> config = HttpSourceConfigBuilder
                         .<CharSequence>builder()
                         .withAddress("0.0.0.0", 8080)
                         .withExceptionHandler(...)
                         .withDecoder(Decoders.toCharSequenceDecoder())
                         .build();
                """
        ),
        @VoltSP.Documentation.Configuration(
            language = YAML,
            code = """
                source:
                   http:
                     address: '0.0.0.0:8080'
                     path: "/basket"
                     expectedContentTypes:
                       - application/json
                       - text/plain
                     headers:
                       - Content-Type
                       - CustomHeader
                     readIdleTimeout: PT1M
                """
        ),
    },
    examples = @Documentation.Example(
        language = JAVA,
        inline =
            """
            
            ```java
             stream
                    .withName("Read data from HTTP server and print to stdout")
                    .consumeFromSource(
                        HttpSourceConfigBuilder.builder()
                            .withDecoder(Decoders.toCharSequenceDecoder())
                            .withAddress(HostAndPort.fromParts("0.0.0.0", 8080))
                            .withPath("/basket")
                            .withExpectedContentTypes("application/json", "text/plain")
                            .withHeaders("Content-Type", "CustomHeader")
                            .withReadIdleTimeout(Duration.ofMillis(1))
                    )
                    .terminateWithSink(Sinks.stdout());
            ```
            """
    )
)
@Source(
    name = "http",
    implementation = "org.galdevo.stream.plugin.http.HttpStreamSource"
)
public record HttpSourceConfig(
    @Field(
        required = true,
        description = """
            If no address is provided, the server defaults to 0.0.0.0, which binds it to all available
             network interfaces.
            """,
        defaultValue = "0.0.0.0")
    HostAndPort address,

    @Field(required = true, description = """
        Decoder applied to incoming data. Converts input into a usable format.
        For built-in decoder implementations, see `org.galdevo.stream.api.network.Decoders`.
        """)
    Decoder<?> decoder,

    @Field(
        description = """
            The URI path on which the HTTP server listens for incoming requests.
            For example, '/' for the root context, or '/basket' for a specific subpath.
            """,
        defaultValue = "/"
    )
    String path,

    @Field(description = """
        A set of headers extracted from the HTTP request, if present, to be propagated further down the pipeline.
        """ )
    Set<String> headers,

    @Field(description = """
        Specifies the maximum size (in bytes) of incoming content that the server will accept.
        The default limit is 1 MB to prevent excessive memory usage.
        """,
        defaultValue = "1048576")
    Integer maxContentSize,

    @Field(description = """
        List of accepted content types. Defaults to accepting any type if not specified.
        """ )
    Set<String> expectedContentTypes,

    @Field(
        description = """
            Read idle timeout. Closes the connection if no inbound data is received.
            """,
        defaultValue = "PT1M"
    )
    Duration readIdleTimeout,

    @Field(
        description = """
            Custom exception handler enabling interception of all errors related to this source.
            """
    )
    ExceptionHandler exceptionHandler,

    @Field(
        description = "Secure transport configuration."
    )
    Optional<SslConfig> ssl,

    @Field(description = """
        Configures operating system options to be applied to the server socket.
        Supported values are:
          - `SO_SNDBUF`,
          - `SO_RCVBUF`,
          - `SO_TIMEOUT`,
          - `SO_KEEPALIVE`,
          - `SO_LINGER`,
          - `SO_BACKLOG`,
          - `TCP_NODELAY`.
        """)
    Map<String, String> socketOptions

) {

}
