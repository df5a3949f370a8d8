/*
 * Collects OAuth client settings in mutable fields and packs them into an OAuthConfigurator record
 * on build. The with-setters and configureBuilder write the same fields, so they can be mixed, and
 * whichever runs last for a key wins. grantType starts as "client_credentials", scopes as an empty
 * list and the rest as null. TLS settings go to a nested SslConfigBuilder made on first use.
 */
package org.galdevo.stream.api.oauth;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.security.api.SslConfigBuilder;

/**
 * Builder of {@link OAuthConfigurator}; like the record, it checks nothing.
 */
public final class OAuthConfiguratorBuilder {

    /**
     * The list handed to withScopes is stored by reference, not copied, and it replaces any
     * earlier scopes rather than adding to them.
     */
    private List<String> scopes = new ArrayList<>();
    private String tokenUrl;
    private String clientId;
    private String clientSecret;
    private String grantType = "client_credentials";
    private String username;
    private String password;
    private String audience;
    /**
     * Stays null until TLS is configured, and build() turns null into Optional.empty().
     */
    private SslConfigBuilder ssl;

    /**
     * Builds the ssl settings anew from the nested builder on each call, so build may be called
     * again after further changes.
     */
    public OAuthConfigurator build() {
        return new OAuthConfigurator(scopes, tokenUrl, clientId, clientSecret, grantType, username, password,
                audience, ssl == null ? Optional.empty() : Optional.of(ssl.build()));
    }

    public OAuthConfiguratorBuilder withScopes(List<String> scopes) {
        this.scopes = scopes;
        return this;
    }

    public OAuthConfiguratorBuilder withTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
        return this;
    }

    public OAuthConfiguratorBuilder withClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public OAuthConfiguratorBuilder withClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public OAuthConfiguratorBuilder withGrantType(String grantType) {
        this.grantType = grantType;
        return this;
    }

    public OAuthConfiguratorBuilder withUsername(String username) {
        this.username = username;
        return this;
    }

    public OAuthConfiguratorBuilder withPassword(String password) {
        this.password = password;
        return this;
    }

    public OAuthConfiguratorBuilder withAudience(String audience) {
        this.audience = audience;
        return this;
    }

    /**
     * Reuses an existing ssl builder, so repeated calls, or calls after configureBuilder has read
     * an "ssl" key, refine the same TLS settings instead of starting over.
     */
    public OAuthConfiguratorBuilder withSslBuilder(Consumer<SslConfigBuilder> configurer) {
        if (ssl == null) {
            ssl = SslConfigBuilder.builder();
        }
        configurer.accept(ssl);
        return this;
    }

    /**
     * Only keys present under the path overwrite a field; "scopes" may be a list or a comma
     * separated string.
     */
    public OAuthConfiguratorBuilder configureBuilder(Configuration configuration, String path) {
        // Each key is read at the path plus the key, e.g. path "source.oauth" reads
        // "source.oauth.tokenUrl"; an absent or null key leaves the field untouched.
        var part = configuration.findByPath(path, "scopes");
        if (part.hasValue()) {
            // A string value is split on commas and trimmed, so "read, write" becomes ["read",
            // "write"].
            scopes = part.asList(String.class);
        }
        part = configuration.findByPath(path, "tokenUrl");
        if (part.hasValue()) {
            tokenUrl = part.asString();
        }
        part = configuration.findByPath(path, "clientId");
        if (part.hasValue()) {
            clientId = part.asString();
        }
        part = configuration.findByPath(path, "clientSecret");
        if (part.hasValue()) {
            clientSecret = part.asString();
        }
        part = configuration.findByPath(path, "grantType");
        if (part.hasValue()) {
            grantType = part.asString();
        }
        part = configuration.findByPath(path, "username");
        if (part.hasValue()) {
            username = part.asString();
        }
        part = configuration.findByPath(path, "password");
        if (part.hasValue()) {
            password = part.asString();
        }
        part = configuration.findByPath(path, "audience");
        if (part.hasValue()) {
            audience = part.asString();
        }
        // The ssl value only needs to be present; the nested builder reads its keys under path +
        // ".ssl", and the builder it returns is the one kept.
        part = configuration.findByPath(path, "ssl");
        if (part.hasValue()) {
            if (ssl == null) {
                ssl = SslConfigBuilder.builder();
            }
            ssl = ssl.configureBuilder(configuration, path + ".ssl");
        }
        return this;
    }

    public static OAuthConfiguratorBuilder builder() {
        return new OAuthConfiguratorBuilder();
    }
}
