/*
 * Carries the settings an HTTP sink runs with: the downstream address, extra request headers,
 * connect and request timeouts, retry settings, optional SSL, an exception handler and socket
 * options. As a record it only holds values and checks nothing, so an instance built directly
 * holds exactly what was passed, nulls included. HttpSinkConfigBuilder.build() fills the PT20S and
 * PT1S timeout defaults, which the @Field defaultValue entries only describe, and rejects an
 * address without a host or a port. The @Sink annotation links this record, under the name http,
 * to an implementation class given as a plain string, so renaming that class means changing this
 * string too.
 */
package org.galdevo.stream.plugin.http.api;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.processor.VoltSP.ConfigurationLanguage;
import org.galdevo.stream.processor.VoltSP.Documentation;
import org.galdevo.stream.processor.VoltSP.Documentation.Field;
import org.galdevo.stream.processor.VoltSP.Sink;
import org.galdevo.stream.security.api.SslConfig;

/**
 * Everything in this annotation is descriptive text: the $sink$ placeholder and the Java sample
 * sit inside text blocks and are never compiled, so a renamed builder method will not break them
 * and they must be kept in step by hand. The sample sets only address and headers, which works
 * because the builder supplies every other value.
 */
@VoltSP.Documentation(
description = """
    The $sink$ sink connects and sends http(s) requests to configured downstream HTTP(s) server over single connection per worker thread.
    If server doesn't close the connection, it will be reused for subsequent requests.

    If server is not available, sink will keep on trying to re-connect each time new event arrives.
    In other words, if there are not events in the pipeline, this sink will not try to connect.

    This sink can execute only POST, PUT, PATCH or DELETE requests.
    """,
examples = @Documentation.Example(
    language = ConfigurationLanguage.JAVA,
    inline =
        """
            ```java
             stream
                    .withName("Read data from HTTP server and print to stdout")
                    .consumeFromSource(...)
                    .processWith(event -> new HttpRequest(...))
                    .terminateWithSink(HttpSinkConfigBuilder.builder()
                           .withAddress(HostAndPort.fromParts("localhost", 9090))
                           .withHeaders(Map.of("Content-Type", "application/json"))
                    );
            ```
            """
    )
)
@Sink(
    name = "http",
    implementation = "org.galdevo.stream.plugin.http.HttpSink"
)
public record HttpSinkConfig(
     @Field(description = """
        Downstream server's address to connect to.
        """,
        required = true)
     HostAndPort address,

     @Field(description = """
        A set of headers to add to the HTTP request.
        """)
     Map<String, String> headers,

     @Field(
        description = """
            Connection timeout. Sink will retry if the connection could not be established.
            """,
        defaultValue = "PT20S"
     )
     Duration connectTimeout,

     @Field(
         description = "Retry configuration of failed request."
     )
     RetryConfiguration retryConfiguration,

     @Field(
        description = """
            Max timeout to wait before marking the request as unsuccessful.
            """,
        defaultValue = "PT1S"
     )
     Duration requestTimeout,

     @Field(
         description = "Secure transport configuration."
     )
     Optional<SslConfig> ssl,

     @Field(description = """
        Custom exception handler enabling interception of all errors related to this sink.
        """)
     ExceptionHandler exceptionHandler,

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
