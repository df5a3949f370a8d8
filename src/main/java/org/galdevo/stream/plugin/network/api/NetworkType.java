/*
 * Protocols that the network source and sink accept; configuration text matches these names
 * ignoring case.
 */
package org.galdevo.stream.plugin.network.api;

public enum NetworkType {
    TCP,
    UDP
}
