/*
 * Collects connection settings for a GaldeVo client: hosts, retry policy, transaction limits,
 * request timeout, authentication, truststore and an exception handler. Each setter changes this
 * object and returns it cast to S, so subclasses keep their own type across chained calls. Values
 * come directly, through Property.extractSafe on a property expression, or from configureBuilder,
 * which reads keys under a configuration path and adds to or overrides what is already set. Unset
 * optional values stay null, and an empty host set falls back to DEFAULT_HOST when read.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.commons.RetryConfiguration;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Covers the (S) cast in self(), which the compiler cannot check because S is erased.
 */
@SuppressWarnings("unchecked")
public class VoltClientConfigurator<S> {

    /**
     * Used only when no host is configured; same port as GALDEVO_CLIENT_PORT.
     */
    public static final HostAndPort DEFAULT_HOST = HostAndPort.fromString("localhost:21212");
    /**
     * Port used by withHostAndStandardPort.
     */
    public static final int GALDEVO_CLIENT_PORT = 21212;

    /**
     * A set, so adding the same host and port twice keeps one entry. Entries are only ever added,
     * never removed.
     */
    private final Set<HostAndPort> hostsAndPorts;
    /**
     * Starts as a builder result with nothing set; configureBuilder replaces it whole.
     */
    private RetryConfiguration retryConfiguration = RetryConfiguration.builder().build();
    /**
     * Boxed so that null can stand for not set; maxOutstandingTransactions and requestTimeout work
     * the same way.
     */
    private Integer maxTransactionsPerSecond;
    private Integer maxOutstandingTransactions;
    private Duration requestTimeout;
    private ExceptionHandler exceptionHandler;

    private String authUser;
    private String authPassword;

    private String trustStoreFile;
    private String trustStorePassword;

    public VoltClientConfigurator() {
        this.hostsAndPorts = new HashSet<>();
    }

    public S withHostAndPort(String hostname, int port) {
        hostsAndPorts.add(HostAndPort.fromParts(hostname, port));
        return self();
    }

    public S withHostAndPortString(String hostAndPort){
        hostsAndPorts.add(HostAndPort.fromString(hostAndPort));
        return self();
    }

    public S withHostAndStandardPort(String hostname) {
        return withHostAndPort(hostname, GALDEVO_CLIENT_PORT);
    }

    public S withHostAndPortProperties(String hostProperty, String portProperty) {
        String host = Property.extractSafe(hostProperty);
        // Throws NumberFormatException if the resolved value is not an integer, e.g. "21212"
        // parses but "port" does not.
        int port = Integer.parseInt(Property.extractSafe(portProperty));
        return withHostAndPort(host, port);
    }

    public Set<HostAndPort> getHostsAndPorts() {
        // Empty means nothing was configured, so the fixed localhost:21212 default is returned
        // instead.
        if (hostsAndPorts.isEmpty()) {
            return Collections.singleton(DEFAULT_HOST);
        }
        // A read-only view over the live set, so hosts added later also appear in a view already
        // handed out.
        return Collections.unmodifiableSet(hostsAndPorts);
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public S withExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return self();
    }

    public RetryConfiguration getRetryConfiguration() {
        return retryConfiguration;
    }

    public S withRetryConfiguration(RetryConfiguration retryConfiguration) {
        this.retryConfiguration = retryConfiguration;
        return self();
    }

    public Integer getMaxTransactionsPerSecond() {
        return maxTransactionsPerSecond;
    }

    public S withMaxTransactionsPerSecond(int maxTransactionsPerSecond) {
        this.maxTransactionsPerSecond = maxTransactionsPerSecond;
        return self();
    }

    public S withMaxTransactionsPerSecond(String maxTransactionsPerSecondProperty) {
        // Throws NumberFormatException if the resolved text is not an integer.
        this.maxTransactionsPerSecond = Integer.parseInt(Property.extractSafe(maxTransactionsPerSecondProperty));
        return self();
    }

    public Integer getMaxOutstandingTransactions() {
        return maxOutstandingTransactions;
    }

    public S withMaxOutstandingTransactions(int maxOutstandingTransactions) {
        this.maxOutstandingTransactions = maxOutstandingTransactions;
        return self();
    }

    public S withMaxOutstandingTransactions(String maxOutstandingTransactionsProperty) {
        this.maxOutstandingTransactions = Integer.parseInt(Property.extractSafe(maxOutstandingTransactionsProperty));
        return self();
    }

    public Duration getRequestTimeout() {
        return requestTimeout;
    }

    public S withRequestTimeout(Duration requestTimeout) {
        this.requestTimeout = requestTimeout;
        return self();
    }

    public S withRequestTimeout(String requestTimeoutProperty) {
        // Expects ISO-8601 text: "PT30S" parses to 30 seconds, while "30s" throws
        // DateTimeParseException.
        this.requestTimeout = Duration.parse(Property.extractSafe(requestTimeoutProperty));
        return self();
    }

    public String getAuthUser() {
        return authUser;
    }

    public S withAuthUser(String authUser) {
        this.authUser = authUser;
        return self();
    }

    public S withAuthUserProperty(String authUserProperty) {
        this.authUser = Property.extractSafe(authUserProperty);
        return self();
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public S withAuthPassword(String authPassword) {
        this.authPassword = authPassword;
        return self();
    }

    public S withAuthPasswordProperty(String authPasswordProperty) {
        this.authPassword = Property.extractSafe(authPasswordProperty);
        return self();
    }

    public String getTrustStoreFile() {
        return trustStoreFile;
    }

    public S withTrustStoreFile(String trustStoreFile) {
        this.trustStoreFile = trustStoreFile;
        return self();
    }

    public S withTrustStoreFileProperty(String trustStoreFileProperty) {
        this.trustStoreFile = Property.extractSafe(trustStoreFileProperty);
        return self();
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public S withTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
        return self();
    }

    public S withTrustStorePasswordProperty(String trustStorePasswordProperty) {
        this.trustStorePassword = Property.extractSafe(trustStorePasswordProperty);
        return self();
    }

    protected S self() {
        // The unchecked cast holds only when S is this object's own type or a supertype of it, as
        // with the raw VoltClientConfigurator<VoltClientConfigurator> the sink uses. A mismatch
        // surfaces only where the caller uses the result.
        return (S) this;
    }

    public Configuration configureBuilder(String path, Configuration configuration) {
        // Servers are split on commas with empty pieces dropped, so "h1:21212,,h2:21212" yields
        // two entries, added to any hosts already present.
        var servers = configuration.findByPath(path, "servers");
        if (servers.hasValue()) {
            Arrays.stream(servers.asString().split(",")).filter(s -> !s.isEmpty())
                .map(HostAndPort::fromString)
                .forEach(this.hostsAndPorts::add);
        }
        // Runs whether or not the path holds retry keys, replacing any policy set earlier through
        // withRetryConfiguration.
        withRetryConfiguration(RetryConfiguration.builder().readFrom(configuration, path).build());

        // Everything below needs a "client" node under the path. Without it, limits, timeout, auth
        // and truststore are left as they are.
        if (configuration.findByPath(path, "client").hasValue()) {
            var maybeAuth = configuration.findByPath(path, "client", "auth");
            if (maybeAuth.hasValue()) {
                // Username and password each fall back to their current value when missing, so a
                // partial auth block changes only what it names.
                this.authUser = configuration.findByPath(path, "client", "auth", "username").orElse(this.authUser);
                this.authPassword = configuration.findByPath(path, "client", "auth", "password").orElse(this.authPassword);
            }
            var maybeTrustStore = configuration.findByPath(path, "client", "truststore");
            if (maybeTrustStore.hasValue()) {
                // Same fallback as auth: a truststore block with only a file keeps the password
                // set earlier.
                this.trustStoreFile = configuration.findByPath(path, "client", "truststore", "file").orElse(this.trustStoreFile);
                this.trustStorePassword = configuration.findByPath(path, "client", "truststore", "password").orElse(this.trustStorePassword);
            }
            var maybeMax = configuration.findByPath(path, "client", "maxTransactionsPerSecond");
            if (maybeMax.hasValue()) {
                withMaxTransactionsPerSecond(maybeMax.asInt());
            }
            var maybeOutstanding = configuration.findByPath(path, "client", "maxOutstandingTransactions");
            if (maybeOutstanding.hasValue()) {
                withMaxOutstandingTransactions(maybeOutstanding.asInt());
            }
            var maybeTimeout = configuration.findByPath(path, "client", "requestTimeout");
            if (maybeTimeout.hasValue()) {
                // The text must be ISO-8601, as in withRequestTimeout(String).
                withRequestTimeout(Duration.parse(maybeTimeout.asString()));
            }
        }
        // Returns the same configuration it received, so callers can keep reading other keys from
        // it.
        return configuration;
    }
}
