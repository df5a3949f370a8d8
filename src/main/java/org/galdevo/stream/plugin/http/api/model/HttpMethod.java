/*
 * Enumerates the seven HTTP request methods, OPTIONS through DELETE, as constants.
 */
package org.galdevo.stream.plugin.http.api.model;

@SuppressWarnings("unused")
public enum HttpMethod {
    OPTIONS,
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE
}
