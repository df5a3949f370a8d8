/*
 * Holds the header fields of an RFC3164 syslog message. At construction it rejects any hostname or
 * tag containing a character outside US-ASCII. Facility and severity are not checked here, and the
 * documented defaults are supplied by the message builder, not by this record.
 */
package org.galdevo.stream.plugin.syslog.api;

import java.nio.charset.StandardCharsets;

import org.galdevo.stream.processor.VoltSP;

public record SyslogRFC3164Message(
        @VoltSP.Documentation.Field(
                description = "Facility that generated the message.",
                defaultValue = "USER"
        )
        SyslogMessageFacility facility,
        @VoltSP.Documentation.Field(
                description = "Defines the severity level of the message.",
                defaultValue = "NOTICE"
        )
        SyslogMessageSeverity severity,
        @VoltSP.Documentation.Field(
                description = """
                        Should be set to the hostname, the IPv4 address, or the IPv6 address of
                        the originator of the message. May only contain ASCII characters.
                        """,
                defaultValue = "UNKNOWN"
        )
        String hostname,
        @VoltSP.Documentation.Field(
                description = """
                        Typically the value in the TAG field will be the name of the program or process
                        that generated the message. May only contain ASCII characters.
                        """,
                defaultValue = ""
        )
        String tag
) {
    public SyslogRFC3164Message {
        // The tag is checked before the hostname, so when both hold non-ASCII text the tag's error
        // is the one reported.
        verifyContainsOnlyASCII(tag, "Tag should only contain ASCII characters");
        verifyContainsOnlyASCII(hostname, "Hostname should only contain ASCII characters");
    }

    private void verifyContainsOnlyASCII(String string, String message) {
        // Each call makes a fresh encoder, so no encoder state is shared between callers.
        // canEncode is true only when every character maps to US-ASCII: "app" passes and "appé"
        // fails.
        if (!StandardCharsets.US_ASCII.newEncoder().canEncode(string)) {
            throw new IllegalArgumentException(message);
        }
    }
}
