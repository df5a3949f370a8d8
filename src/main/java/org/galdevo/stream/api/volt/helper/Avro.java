/*
 * Entry point for configuring a function from byte arrays to Avro GenericRecords; the nested
 * configurator only records a schema registry URL through a chained setter.
 */
package org.galdevo.stream.api.volt.helper;

import org.apache.avro.generic.GenericRecord;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;

public class Avro {

    public static DeserializerConfigurator configureDeserializer() {
        return new DeserializerConfigurator();
    }

    public static class DeserializerConfigurator implements VoltStreamFunctionConfigurator<byte[], GenericRecord> {
        private String schemaUrl;

        private DeserializerConfigurator() {
        }

        public DeserializerConfigurator withSchemaRegistryUrl(String schemaUrl) {
            this.schemaUrl = schemaUrl;
            return this;
        }

        /**
         * Package-private, so only helpers in this package read the URL; it stays null until
         * withSchemaRegistryUrl is called.
         */
        String getSchemaUrl() {
            return schemaUrl;
        }
    }
}
