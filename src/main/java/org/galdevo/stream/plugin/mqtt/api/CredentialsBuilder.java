/*
 * Collects a username and password, either through chained setters or from a Configuration
 * subtree, and turns them into a Credentials record when build is called. Values set later win, so
 * calling configureBuilder after the setters lets configuration override them, while setters
 * called afterwards override the configuration.
 */
package org.galdevo.stream.plugin.mqtt.api;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.security.api.Credentials;

public final class CredentialsBuilder {

    private String username;
    private String password;

    public Credentials build() {
        return new Credentials(
                username,
                password
        );
    }

    public CredentialsBuilder withUsername(String username) {
        this.username = username;
        return this;
    }

    public CredentialsBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {

        for(T e: enums) {
            if(e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Only keys that have a value replace the current field, so a missing "username" keeps
     * whatever a setter stored earlier. Both keys are looked up relative to path.
     */
    public CredentialsBuilder configureBuilder(Configuration configuration, String path) {
        var username = configuration.findByPath(path, "username");
        if(username.hasValue()) {
            this.username = username.asString();
        }
        var password = configuration.findByPath(path, "password");
        if(password.hasValue()) {
            this.password = password.asString();
        }
        return this;
    }
    
    public static CredentialsBuilder builder() { return new CredentialsBuilder(); }
}
