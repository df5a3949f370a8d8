/*
 * Gathers a username and password, through chained setters or from a configuration subtree, and
 * turns them into a Credentials record on build. Setters and configureBuilder write the same
 * fields, so whichever runs last wins for a given key.
 */
package org.galdevo.stream.plugin.elastic.api;

import org.galdevo.stream.execution.Configuration;

/**
 * Builder for {@link Credentials}.
 */
public final class CredentialsBuilder {
    private String username;
    private String password;

    /**
     * Fields never set stay null in the record, and each call builds a new record from the current
     * field values.
     */
    public Credentials build() {
        return new Credentials(username, password);
    }

    /**
     * Sets the username used for authentication.
     * @param username Username value.
     * @return The builder instance.
     */
    public CredentialsBuilder withUsername(String username) {
        this.username = username;
        return this;
    }

    /**
     * Sets the password used for authentication.
     * @param password Password value.
     * @return The builder instance.
     */
    public CredentialsBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Matches the enum constant by name, ignoring case, so "foo" finds FOO; when nothing matches
     * it throws with the path and value.
     */
    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + '\'');
    }

    public CredentialsBuilder configureBuilder(Configuration configuration, String path) {
        final Configuration.ConfigurationPart partUsername =
                configuration.findByPath(path, "username");
        // Overwrites only when the key is present, so an absent key keeps any earlier setter
        // value.
        if (partUsername.hasValue()) {
            username = partUsername.asString();
        }

        final Configuration.ConfigurationPart partPassword =
                configuration.findByPath(path, "password");
        if (partPassword.hasValue()) {
            password = partPassword.asString();
        }

        return this;
    }

    public static CredentialsBuilder builder() {
        return new CredentialsBuilder();
    }
}
