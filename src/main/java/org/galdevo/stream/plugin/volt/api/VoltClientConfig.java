package org.galdevo.stream.plugin.volt.api;

import java.time.Duration;

import org.galdevo.stream.api.commons.RetryConfiguration;

/**
 * Settings of the GaldeVo client a sink connects with: limits, authentication, trust store and
 * retry; built by VoltClientConfigBuilder.
 */
public record VoltClientConfig(
        Integer maxTransactionsPerSecond,
        Integer maxOutstandingTransactions,
        Duration requestTimeout,
        String authUser,
        String authPassword,
        String trustStoreFile,
        String trustStorePassword,
        RetryConfiguration retry
) {
}
