/*
 * Immutable settings record for the avro-deserializer processor, holding the required schema
 * registry URL passed to its implementation class.
 */
package org.galdevo.stream.api.volt.helper;

import org.galdevo.stream.processor.VoltSP;

@VoltSP.Processor(name = "avro-deserializer", implementation = "org.galdevo.stream.api.volt.helper.AvroDeserializer")
public record AvroDeserializerConfig(
        @VoltSP.Documentation.Field(description = "URL of the Avro schema registry", required = true) String schemaRegistryUrl
) {
}
