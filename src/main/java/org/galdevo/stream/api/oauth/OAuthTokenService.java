/*
 * Contract for obtaining, checking and refreshing an OAuth access token.
 */
package org.galdevo.stream.api.oauth;

public interface OAuthTokenService {
    OAuthTokenService renewToken();
    boolean isTokenExpired();
    String getToken();
}
