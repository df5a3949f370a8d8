package org.galdevo.stream.plugin.volt.api;

import org.galdevo.stream.api.volt.VoltClientConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

/**
 * Builder for VoltClientConfig. The settings and their with* methods are those of
 * VoltClientConfigurator; servers and the exception handler belong to the sink, not to this
 * config.
 */
public final class VoltClientConfigBuilder extends VoltClientConfigurator<VoltClientConfigBuilder> {

    public VoltClientConfig build() {
        // Arguments must follow the record's component order. The first two are both Integer, so
        // swapping them would still compile and silently exchange the rate limit and the
        // outstanding limit.
        return new VoltClientConfig(getMaxTransactionsPerSecond(), getMaxOutstandingTransactions(), getRequestTimeout(),
                getAuthUser(), getAuthPassword(), getTrustStoreFile(), getTrustStorePassword(), getRetryConfiguration());
    }

    /**
     * Reads the keys directly under the path (the sink's "client" section); absent keys keep their
     * current values, and "retry" holds retries, backoffDelay and maxBackoffDelay.
     */
    public VoltClientConfigBuilder configureBuilder(Configuration configuration, String path) {
        Configuration.ConfigurationPart part = configuration.findByPath(path, "maxTransactionsPerSecond");
        if (part.hasValue()) withMaxTransactionsPerSecond(part.asInt());
        part = configuration.findByPath(path, "maxOutstandingTransactions");
        if (part.hasValue()) withMaxOutstandingTransactions(part.asInt());
        part = configuration.findByPath(path, "requestTimeout");
        // The raw string goes to DurationParser rather than a typed accessor, so its parsing rules
        // and failures on bad input apply here.
        if (part.hasValue()) withRequestTimeout(DurationParser.parse(part.getValue()));
        part = configuration.findByPath(path, "authUser");
        if (part.hasValue()) withAuthUser(part.asString());
        part = configuration.findByPath(path, "authPassword");
        if (part.hasValue()) withAuthPassword(part.asString());
        part = configuration.findByPath(path, "trustStoreFile");
        if (part.hasValue()) withTrustStoreFile(part.asString());
        part = configuration.findByPath(path, "trustStorePassword");
        if (part.hasValue()) withTrustStorePassword(part.asString());
        // Starts from the current retry configuration, so retry keys missing from the file keep
        // earlier values. The rebuilt result replaces it even when no retry key was read.
        return withRetryConfiguration(getRetryConfiguration().modify().readFrom(configuration, path).build());
    }

    public static VoltClientConfigBuilder builder() {
        return new VoltClientConfigBuilder();
    }
}
