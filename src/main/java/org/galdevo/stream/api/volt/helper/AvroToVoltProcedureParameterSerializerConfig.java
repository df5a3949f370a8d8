/*
 * Immutable settings record for the avro-to-volt processor: a required schema registry URL and a
 * required function that derives a key object from each GenericRecord.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.function.Function;

import org.apache.avro.generic.GenericRecord;
import org.galdevo.stream.processor.VoltSP;

@VoltSP.Processor(name = "avro-to-volt", implementation = "org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializer")
public record AvroToVoltProcedureParameterSerializerConfig(
        @VoltSP.Documentation.Field(description = "URL of the Avro schema registry", required = true) String schemaRegistryUrl,
        @VoltSP.Documentation.Field(description = "Function to extract the key from a GenericRecord", required = true) Function<GenericRecord, Object> keyExtractor
) {
}
