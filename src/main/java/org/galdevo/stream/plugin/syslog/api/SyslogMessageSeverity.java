package org.galdevo.stream.plugin.syslog.api;

/**
 * The severity of a syslog message, in the order of the RFC 3164 severity codes (0 to 7), so that
 * {@code ordinal()} is the code.
 */
public enum SyslogMessageSeverity {
    EMERGENCY,
    ALERT,
    CRITICAL,
    ERROR,
    WARNING,
    NOTICE,
    INFORMATIONAL,
    /**
     * DEBUG is ordinal 7, the highest severity code.
     */
    DEBUG
}
