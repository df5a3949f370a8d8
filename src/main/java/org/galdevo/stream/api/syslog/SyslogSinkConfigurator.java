/*
 * Builds the settings for a syslog sink of character sequences: a target host and port plus an RFC
 * 3164 message builder. The constructor creates a fresh builder and then, if the "sink.syslog"
 * section exists in the configuration from getConfiguration, copies host, port and message fields
 * from it. Fluent with* calls made afterwards override those values.
 */
package org.galdevo.stream.api.syslog;

import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.syslog.api.SyslogMessageFacility;
import org.galdevo.stream.plugin.syslog.api.SyslogMessageSeverity;
import org.galdevo.stream.plugin.syslog.api.SyslogRFC3164MessageBuilder;

public class SyslogSinkConfigurator implements VoltStreamSinkConfigurator<CharSequence> {
    private static final String DEFAULT_CONFIG_PATH = "sink.syslog";
    private String host;
    private int port;
    private SyslogRFC3164MessageBuilder messageConfigurator;

    public static SyslogSinkConfigurator aSink() {
        return new SyslogSinkConfigurator();
    }

    public SyslogSinkConfigurator() {
        // The builder must exist before autoConfigureBuilder runs, because configureBuilder
        // applies facility, severity, hostname and tag to it directly.
        this.messageConfigurator = SyslogRFC3164MessageBuilder.builder();
        this.autoConfigureBuilder();
    }

    public SyslogSinkConfigurator withHostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
        return this;
    }

    /**
     * Replacing the builder discards any message settings the constructor already applied from
     * "sink.syslog.message"; only host and port survive.
     */
    public SyslogSinkConfigurator withMessageConfiguration(SyslogRFC3164MessageBuilder messageConfigurator) {
        this.messageConfigurator = messageConfigurator;
        return this;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public SyslogRFC3164MessageBuilder getMessageConfigurator() {
        return messageConfigurator;
    }

    private void autoConfigureBuilder() {
        if (this.getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            this.configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    private void configureBuilder(String path) {
        Configuration configuration = this.getConfiguration();
        // Each key falls back to the current field, which during construction is still null for
        // host and 0 for port; with only port 514 configured, the result is host null and port
        // 514.
        this.withHostAndPort(
                configuration.findByPath(path, "host").hasValue() ? configuration.findByPath(path, "host").asString() : host,
                configuration.findByPath(path, "port").hasValue() ? configuration.findByPath(path, "port").asInt() : port
        );
        if (configuration.findByPath(path, "message").hasValue()) {
            Configuration.ConfigurationPart facility = configuration.findByPath(path, "message", "facility");
            if (facility.hasValue()) {
                // Enum valueOf needs the exact constant name, case included, and throws
                // IllegalArgumentException otherwise; severity below follows the same rule.
                this.messageConfigurator.withFacility(SyslogMessageFacility.valueOf(facility.asString()));
            }
            Configuration.ConfigurationPart severity = configuration.findByPath(path, "message", "severity");
            if (severity.hasValue()) {
                this.messageConfigurator.withSeverity(SyslogMessageSeverity.valueOf(severity.asString()));
            }
            Configuration.ConfigurationPart hostname = configuration.findByPath(path, "message", "hostname");
            if (hostname.hasValue()) {
                this.messageConfigurator.withHostname(hostname.asString());
            }
            Configuration.ConfigurationPart tag = configuration.findByPath(path, "message", "tag");
            if (tag.hasValue()) {
                this.messageConfigurator.withTag(tag.asString());
            }
        }
    }
}
