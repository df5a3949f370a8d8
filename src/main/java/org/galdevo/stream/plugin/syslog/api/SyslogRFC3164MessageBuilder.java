/*
 * Collects the four RFC3164 header values and turns them into a SyslogRFC3164Message on build. The
 * values start from the same defaults the record documents and can be set one at a time or read
 * from a configuration subtree. Configuration overwrites a field only when its key is present, so
 * whichever of a setter or configureBuilder runs later wins. The ASCII checks on hostname and tag
 * happen only when build constructs the record.
 */
package org.galdevo.stream.plugin.syslog.api;

import org.galdevo.stream.execution.Configuration;

@SuppressWarnings("unchecked")
public final class SyslogRFC3164MessageBuilder {

    private SyslogMessageFacility facility = SyslogMessageFacility.USER;
    private SyslogMessageSeverity severity = SyslogMessageSeverity.NOTICE;
    private String hostname = "UNKNOWN";
    private String tag = "";

    public SyslogRFC3164Message build() {
        return new SyslogRFC3164Message(facility, severity, hostname, tag);
    }

    public SyslogRFC3164MessageBuilder withFacility(SyslogMessageFacility facility) {
        this.facility = facility;
        return this;
    }

    public SyslogRFC3164MessageBuilder withSeverity(SyslogMessageSeverity severity) {
        this.severity = severity;
        return this;
    }

    public SyslogRFC3164MessageBuilder withHostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public SyslogRFC3164MessageBuilder withTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Matches the configured text to an enum constant by name, ignoring case, so "alert" yields
     * ALERT. When nothing matches, the error names the full key, for example
     * "sink.syslog.message.facility".
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Returns this builder so the caller can chain or assign it back. Each block gives its own
     * config variable its own scope, so the same name can be reused.
     */
    public SyslogRFC3164MessageBuilder configureBuilder(Configuration configuration, String path) {
        {
            var config = configuration.findByPath(path, "facility");
            if (config.hasValue()) {
                this.facility = fromString(SyslogMessageFacility.values(), path
                        + ".facility", config.asString());
            }
        }
        {
            var config = configuration.findByPath(path, "severity");
            if (config.hasValue()) {
                this.severity = fromString(SyslogMessageSeverity.values(), path
                        + ".severity", config.asString());
            }
        }
        {
            var config = configuration.findByPath(path, "hostname");
            if (config.hasValue()) {
                this.hostname = config.asString();
            }
        }
        {
            var config = configuration.findByPath(path, "tag");
            if (config.hasValue()) {
                this.tag = config.asString();
            }
        }
        return this;
    }

    public static SyslogRFC3164MessageBuilder builder() {
        return new SyslogRFC3164MessageBuilder();
    }

}
