/*
 * Assembles a SyslogSinkConfig from setters, a configuration tree, or both. On construction it
 * creates a message builder. If a configuration is available and has a "sink.syslog" node, it then
 * copies the address and message settings from that node, and setters called afterwards overwrite
 * them. getConfiguration is not declared in this class, so it comes from the configurator
 * interface. build validates the address before building the message record.
 */
package org.galdevo.stream.plugin.syslog.api;

import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.execution.Configuration;

@SuppressWarnings("unchecked")
public final class SyslogSinkConfigBuilder implements VoltStreamSinkConfigurator<CharSequence> {

    /**
     * Default path read at construction; it matches the sink name "syslog" declared on
     * SyslogSinkConfig.
     */
    public static final String CONFIG_PATH = "sink.syslog";

    private HostAndPort address;
    private SyslogRFC3164MessageBuilder message;

    public SyslogSinkConfigBuilder() {
        // The message builder must exist before autoConfigureBuilder runs, because
        // configureBuilder hands the message subtree to it.
        this.message = SyslogRFC3164MessageBuilder.builder();
        autoConfigureBuilder();
    }

    public SyslogSinkConfigBuilder configure(String path) {
        // Unlike the automatic step, an explicit path that is absent is an error rather than being
        // skipped.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        this.configureBuilder(this.getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // A null configuration is tolerated, so a config built purely from setters still works
        // when none is available.
        if (this.getConfiguration() != null && this.getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            this.configureBuilder(this.getConfiguration(), CONFIG_PATH);
        }
    }

    public SyslogSinkConfig build() {
        if (address == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.syslog.api.SyslogSinkConfig requires field 'address' to be set.
                    Please set the correct value using
                    	org.galdevo.stream.plugin.syslog.api.SyslogSinkConfigBuilder.builder()
                    		.withAddress(VALUE);""");
        }
        // The checks run in the order null, then port, then host. An address made by
        // withAddressPort alone passes the port check and fails on the blank host.
        if (!address.hasPort()) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.syslog.api.SyslogSinkConfig requires field 'address' to be valid.
                    Required field 'address' is missing port value.
                    Please validate set value at
                    	org.galdevo.stream.plugin.syslog.api.SyslogSinkConfigBuilder.builder()""");
        }
        if (address.host().isBlank()) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.syslog.api.SyslogSinkConfig requires field 'address' to be valid.
                    Required field 'address' is missing host value.
                    Please validate set value at
                    	org.galdevo.stream.plugin.syslog.api.SyslogSinkConfigBuilder.builder()""");
        }
        // Building the message record is the point where non-ASCII hostname or tag values are
        // rejected.
        return new SyslogSinkConfig(
                address,
                message.build()
        );
    }

    public SyslogSinkConfigBuilder withAddress(String host, int port) {
        this.address = HostAndPort.fromParts(host, port);
        return this;
    }

    public SyslogSinkConfigBuilder withAddressString(String hostAndPortString) {
        this.address = HostAndPort.fromString(hostAndPortString);
        return this;
    }

    public SyslogSinkConfigBuilder withAddressHost(String host) {
        // Keeps a port that is already set: withAddressPort(514) followed by withAddressHost("h")
        // gives h:514. Otherwise the text is parsed, so it may carry its own port.
        if(this.address != null && this.address.hasPort()) {
            this.address = HostAndPort.fromParts(host,this.address.port());
        } else {
            this.address = HostAndPort.fromString(host);
        }
        return this;
    }

    public SyslogSinkConfigBuilder withAddressPort(int port) {
        if(this.address != null) {
            this.address = HostAndPort.fromParts(this.address.host(),port);
        } else {
            // With no address yet, the port is paired with an empty host, which build rejects
            // unless withAddressHost supplies one later.
            this.address = HostAndPort.fromParts("",port);
        }
        return this;
    }

    public SyslogSinkConfigBuilder withAddress(HostAndPort address) {
        this.address = address;
        return this;
    }

    public SyslogSinkConfigBuilder withMessageBuilder(Consumer<SyslogRFC3164MessageBuilder> configurer) {
        // The consumer edits the shared message builder in place, so repeated calls add to earlier
        // settings.
        configurer.accept(message);
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path) {
        {
            var config = configuration.findByPath(path, "address");
            if (config.hasValue()) {
                this.address = HostAndPort.fromString(config.asString());
            }
        }
        {
            var config = configuration.findByPath(path, "message");
            if (config.hasValue()) {
                // Message keys are read under path + ".message" and are applied only when the
                // message node exists.
                message = message.configureBuilder(configuration, path + ".message");
            }
        }
    }

    public static SyslogSinkConfigBuilder builder() {
        return new SyslogSinkConfigBuilder();
    }

}
