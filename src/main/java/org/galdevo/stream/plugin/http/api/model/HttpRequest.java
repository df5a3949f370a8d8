/*
 * Carries one HTTP request as a record: URL, method, header map and raw body bytes.
 */
package org.galdevo.stream.plugin.http.api.model;

import java.util.Map;

@SuppressWarnings("unused")
public record HttpRequest(String url,
                          HttpMethod method,
                          Map<String, String> headers,
                          byte[] body) {
}
