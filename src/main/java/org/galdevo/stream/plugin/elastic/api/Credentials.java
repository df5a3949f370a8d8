package org.galdevo.stream.plugin.elastic.api;

import org.galdevo.stream.processor.VoltSP;

/**
 * Credentials used for authentication with Elasticsearch.
 * @param username Username for authentication.
 * @param password Password for authentication.
 */
public record Credentials(

        @VoltSP.Documentation.Field(description = "Username used for authentication.")
        String username,

        @VoltSP.Documentation.Field(description = "Password used for authentication.")
        String password) { }
