/*
 * Entry point for configuring a function from Avro GenericRecords to an Object[] of procedure
 * parameters. The nested configurator records a schema registry URL and a key extractor through
 * chained setters, and package-private getters read them back.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.function.Function;

import org.apache.avro.generic.GenericRecord;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;

public class AvroToVoltProcedureParameter {

    public static SerializerConfigurator configureSerializer() {
        return new SerializerConfigurator();
    }

    public static class SerializerConfigurator implements VoltStreamFunctionConfigurator<GenericRecord, Object[]> {
        private String schemaUrl;
        /**
         * Has no default and stays null unless withKeyExtractor is called, unlike the Kafka
         * converter's pass-through default.
         */
        private Function<GenericRecord, Object> extractor;

        private SerializerConfigurator() {
        }

        public SerializerConfigurator withSchemaRegistryUrl(String schemaUrl) {
            this.schemaUrl = schemaUrl;
            return this;
        }

        public SerializerConfigurator withKeyExtractor(Function<GenericRecord, Object> extractor) {
            this.extractor = extractor;
            return this;
        }

        String getSchemaUrl() {
            return schemaUrl;
        }

        Function<GenericRecord, Object> getKeyExtractor() {
            return extractor;
        }
    }
}
