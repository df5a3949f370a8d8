/*
 * Declares the syslog sink's settings: the server address and the RFC3164 header fields applied to
 * each message. The annotations feed the platform's generated documentation and register the sink
 * under the name "syslog". The sink's implementation is given as a class name string rather than a
 * type reference.
 */
package org.galdevo.stream.plugin.syslog.api;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.processor.VoltSP;

/**
 * The YAML example mirrors what SyslogSinkConfigBuilder reads. Its default path is "sink.syslog",
 * the address string is parsed into host and port, and the keys under message go to the message
 * builder. That builder matches facility and severity names without regard to case. The Java
 * example relies on the message builder's defaults for any field it leaves unset.
 */
@VoltSP.Documentation(
        description = """
                The $sink$ sink is used to send log messages to a remote syslog server in [RFC3164](https://www.rfc-editor.org/rfc/rfc3164.html)
                format over TCP connection.

                It supports customization of message facility, severity, tag, and other syslog-specific settings.
                """,
        configurations = {
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.JAVA,
                        code = """
                                SyslogSinkConfigBuilder.builder()
                                     .withAddress("0.0.0.0", 321)
                                     .withMessageBuilder(message -> {
                                         message.withFacility(SyslogMessageFacility.ALERT);
                                         message.withSeverity(SyslogMessageSeverity.DEBUG);
                                         message.withHostname("some_host");
                                         message.withTag("app");
                                     });
                                """),
                @VoltSP.Documentation.Configuration(language = VoltSP.ConfigurationLanguage.YAML,
                        code = """
                                sink:
                                  syslog:
                                    address: "syslog.example.com:514"
                                    message:
                                      facility: USER
                                      severity: NOTICE
                                      hostname: "my-host"
                                      tag: "my-app"
                                """),
        },
        examples = {}
)
@VoltSP.Sink(
        name = "syslog",
        implementation = "org.galdevo.stream.plugin.syslog.SyslogSink"
)
public record SyslogSinkConfig(
        @VoltSP.Documentation.Field(
                description = "Sets the target syslog server's host address and port. Default port for syslog is 514.",
                required = true
        )
        HostAndPort address,
        @VoltSP.Documentation.Field(
                description = "Configures the details of messages sent by this source as per the RFC3164 specification."
        )
        SyslogRFC3164Message message
) {}
