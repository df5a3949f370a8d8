package org.galdevo.stream.plugin.syslog.api;

/**
 * The facility of a syslog message, in the order of the RFC 3164 facility codes (0 to 23), so
 * that {@code ordinal()} is the code.
 */
public enum SyslogMessageFacility {
    KERN,
    USER,
    MAIL,
    DAEMON,
    AUTH,
    SYSLOG,
    LPR,
    NEWS,
    UUCP,
    CRON,
    AUTHPRIV,
    FTP,
    NTP,
    AUDIT,
    ALERT,
    CLOCK,
    /**
     * LOCAL0 is ordinal 16, its facility code; reordering constants shifts every code.
     */
    LOCAL0,
    LOCAL1,
    LOCAL2,
    LOCAL3,
    LOCAL4,
    LOCAL5,
    LOCAL6,
    LOCAL7
}
