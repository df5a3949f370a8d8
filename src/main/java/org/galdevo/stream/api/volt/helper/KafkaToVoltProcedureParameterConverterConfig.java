/*
 * Immutable settings record for the kafka-to-volt processor: a required schema registry URL, plus
 * optional functions that derive a key from a Kafka key and headers and that filter headers.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Processor(name = "kafka-to-volt", implementation = "org.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverter")
public record KafkaToVoltProcedureParameterConverterConfig(
        @VoltSP.Documentation.Field(description = "URL of the Avro schema registry", required = true) String schemaRegistryUrl,
        @VoltSP.Documentation.Field(description = "Function to extract the key from Kafka request key and headers") BiFunction<Object, Map<String, String>, Object> keyExtractor,
        @VoltSP.Documentation.Field(description = "Function to filter Kafka headers before serialization") Function<Map<String, String>, Map<String, String>> headerFilter
) {
    /**
     * Null functions are replaced with defaults: the key extractor returns the Kafka key unchanged
     * and ignores the headers, and the header filter returns its input map.
     */
    public KafkaToVoltProcedureParameterConverterConfig {
        if (keyExtractor == null) {
            keyExtractor = (key, headers) -> key;
        }
        if (headerFilter == null) {
            headerFilter = headers -> headers;
        }
    }
}
