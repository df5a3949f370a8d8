/*
 * Immutable set of settings for requesting an OAuth 2.0 access token: the token endpoint, client
 * credentials, grant type, optional resource-owner username and password, audience, requested
 * scopes and an optional TLS setup for the token call. The record has no methods or logic of its
 * own. Its component annotations carry the descriptions and the single declared default (grantType
 * client_credentials) used for documentation.
 */
package org.galdevo.stream.api.oauth;

import java.util.List;
import java.util.Optional;

import org.galdevo.stream.processor.VoltSP;
import org.galdevo.stream.security.api.SslConfig;

/**
 * Only the implicit canonical constructor exists, so nothing is validated or defaulted here: a
 * null grantType, scopes or audience is stored exactly as passed. An empty Optional for ssl means
 * no custom TLS configuration.
 */
public record OAuthConfigurator(
        @VoltSP.Documentation.Field(description = "List of scopes to request together with the access token.")
        List<String> scopes,

        @VoltSP.Documentation.Field(description = "OAuth 2.0 token endpoint URL (e.g. `https://idp.example.com/realms/foo/protocol/openid-connect/token`).")
        String tokenUrl,

        @VoltSP.Documentation.Field(description = "OAuth 2.0 client identifier registered with the identity provider.")
        String clientId,

        @VoltSP.Documentation.Field(description = "OAuth 2.0 client secret paired with `clientId`.")
        String clientSecret,

        @VoltSP.Documentation.Field(description = "OAuth 2.0 grant type used when requesting the token.", defaultValue = "client_credentials")
        String grantType,

        @VoltSP.Documentation.Field(description = "Resource owner username")
        String username,

        @VoltSP.Documentation.Field(description = "Resource owner password")
        String password,

        @VoltSP.Documentation.Field(description = """
                OAuth 2.0 audience parameter restricting the recipients the issued access
                token is intended for. The value is propagated to the `aud` claim of the JWT
                by identity providers that honor it (e.g. Keycloak via an audience mapper).

                Audience handling depends on the identity provider: some providers
                (e.g. Auth0, Okta) reject unknown audiences with HTTP 400, others
                (e.g. Keycloak with the `client_credentials` grant) silently ignore
                the parameter. In the latter case, audience enforcement happens at
                the resource server when it validates the `aud` claim.
                """)
        String audience,

        @VoltSP.Documentation.Field(description = """
                TLS configuration for the HTTP client that calls the OAuth token endpoint.
                Set this when the token endpoint uses HTTPS with a certificate that the JVM
                does not already trust (e.g. private CA, self-signed) or when the identity
                provider requires mTLS.
                """)
        Optional<SslConfig> ssl) {
}
