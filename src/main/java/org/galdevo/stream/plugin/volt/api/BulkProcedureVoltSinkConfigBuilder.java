/*
 * Collects the settings of the galdevo-bulk sink and produces a BulkProcedureVoltSinkConfig. The
 * constructor first applies any configuration found under sink.galdevo-bulk; fluent calls made
 * afterwards override it, and a later configure(path) overrides those calls in turn. Configuration
 * values replace a field only when their key has a value, so absent keys keep the defaults or
 * earlier settings. build() checks the two required fields and turns the nested client builder
 * into its config.
 */
package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSinkConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

public final class BulkProcedureVoltSinkConfigBuilder
    implements VoltStreamSinkConfigurator<Object[]> {

    /**
     * This is the default section the constructor looks for; it matches the sink: galdevo-bulk
     * layout of the YAML example.
     */
    public static final String CONFIG_PATH = "sink.galdevo-bulk";

    private String procedureName;
    /**
     * Stays null until set, and build() rejects null. The add methods create a HashSet on first
     * use and afterwards add into whatever set is held, including one passed to withServers.
     */
    private Set<HostAndPort> servers;
    private int batchSize = 100_000;
    private Duration flushInterval = DurationParser.parse("1s");
    /**
     * Created eagerly so that withClientBuilder and configureBuilder can mutate it before build()
     * builds it.
     */
    private VoltClientConfigBuilder client = VoltClientConfigBuilder.builder();
    private ExceptionHandler exceptionHandler;

    public BulkProcedureVoltSinkConfigBuilder() {
        autoConfigureBuilder();
    }

    public BulkProcedureVoltSinkConfigBuilder configure(String path) {
        // Fails with IllegalArgumentException when the path holds no value, unlike the
        // constructor, which skips a missing section silently.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Checking for null and for a value lets construction succeed with no configuration at
        // all, leaving only the field defaults.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public BulkProcedureVoltSinkConfig build() {
        // Only procedureName and servers are required. batchSize, flushInterval and
        // exceptionHandler pass through as they are, and exceptionHandler may be null.
        if (procedureName == null) {
            throw new IllegalStateException("Required field 'procedureName' is not set");
        }
        if (servers == null) {
            throw new IllegalStateException("Required field 'servers' is not set");
        }

        // client.build() runs on each call, so every built config gets its own client config from
        // the builder's current state.
        return new BulkProcedureVoltSinkConfig(
                                            procedureName,
                                            servers,
                                            batchSize,
                                            flushInterval,
                                            client.build(),
                                            exceptionHandler
        );
    }

    public BulkProcedureVoltSinkConfigBuilder withProcedureName(String procedureName) {
        this.procedureName = procedureName;
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder addServers(HostAndPort... elements) {
        if (servers == null) {
            servers = new HashSet<>();
        }
        servers.addAll(Arrays.asList(elements));
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder addToServers(String hostAndPort) {
        if (servers == null) {
            servers = new HashSet<>();
        }
        // The whole string is trimmed before parsing, so " localhost:12122 " is parsed as
        // "localhost:12122".
        servers.add(HostAndPort.fromString(hostAndPort.trim()));
        return this;
    }


    public BulkProcedureVoltSinkConfigBuilder addToServers(String host, int port) {
        if (servers == null) {
            servers = new HashSet<>();
        }
        // Only the host is trimmed; the port is passed through unchanged.
        servers.add(HostAndPort.fromParts(host.trim(), port));
        return this;
    }


    public BulkProcedureVoltSinkConfigBuilder withServers(Set<HostAndPort> servers) {
        this.servers = servers;
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withFlushInterval(long amount, TimeUnit unit) {
        // The TimeUnit is mapped to its ChronoUnit, so (10, SECONDS) gives a Duration of 10
        // seconds.
        this.flushInterval = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withFlushIntervalString(String durationString) {
        this.flushInterval = DurationParser.parse(durationString);
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withFlushInterval(Duration flushInterval) {
        this.flushInterval = flushInterval;
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withClientBuilder(Consumer<VoltClientConfigBuilder> configurer) {
        // The configurer receives the live builder, so its changes persist, and repeated calls
        // accumulate on the same builder.
        configurer.accept(client);
        return this;
    }

    public BulkProcedureVoltSinkConfigBuilder withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Returns the first constant whose name matches value ignoring case, so "java" matches JAVA.
     * Any other value throws IllegalArgumentException naming the path and the value.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path) {
        Configuration.ConfigurationPart partProcedureName =
            configuration.findByPath(path, "procedureName");
        if (partProcedureName.hasValue()) {
            this.procedureName = partProcedureName.asString();
        }
        Configuration.ConfigurationPart partServers =
            configuration.findByPath(path, "servers");
        if (partServers.hasValue()) {
            // A plain string such as "a:1, b:2" is split on commas and each part is trimmed; the
            // list form trims each element. Either way the servers set is replaced, discarding
            // earlier additions.
            if (partServers.getValue() instanceof String) {
                this.servers = new HashSet<>(Arrays.stream(partServers.asString().split(","))
                    .map(String::trim)
                    .map(HostAndPort::fromString)
                    .toList());
            }
            else {
                this.servers = new HashSet<>(partServers.asList(String.class).stream()
                    .map(String::trim)
                    .map(HostAndPort::fromString)
                    .toList());
            }
        }
        Configuration.ConfigurationPart partBatchSize =
            configuration.findByPath(path, "batchSize");
        if (partBatchSize.hasValue()) {
            this.batchSize = partBatchSize.asInt();
        }

        Configuration.ConfigurationPart partFlushInterval =
            configuration.findByPath(path, "flushInterval");
        if (partFlushInterval.hasValue()) {
            this.flushInterval = DurationParser.parse(partFlushInterval.getValue());
        }
        Configuration.ConfigurationPart partClient =
            configuration.findByPath(path, "client");
        if (partClient.hasValue()) {
            // The nested settings are read from path + ".client", and the field takes whatever
            // builder configureBuilder returns.
            this.client = this.client.configureBuilder(configuration, path + ".client");
        }
    }

    /**
     * Equivalent to the constructor, so the automatic configuration from sink.galdevo-bulk is
     * applied here too.
     */
    public static BulkProcedureVoltSinkConfigBuilder builder() {
        return new BulkProcedureVoltSinkConfigBuilder();
    }

}
