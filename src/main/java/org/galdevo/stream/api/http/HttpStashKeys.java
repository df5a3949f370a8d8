package org.galdevo.stream.api.http;

import java.util.Map;

import org.galdevo.stream.api.StashKey;

/**
 * Well-known stash keys for HTTP sources.
 *
 * <p>Each inbound event processed by an HTTP source captures request headers
 * that can be propagated downstream via {@code stash} blocks. Each key below
 * is bound to the corresponding HTTP request header when present.</p>
 *
 *
 */
public final class HttpStashKeys {

    /**
     * HTTP request headers as a map from header name to header value.
     * Available whenever the source captured headers.
     */
    public static final StashKey<Map<String, String>> HEADERS = StashKey.of("source.http.headers", Map.class);

    /**
     * Private constructor; this class only holds constants.
     */
    private HttpStashKeys() {}
}
