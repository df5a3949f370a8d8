/*
 * Names the encodings a Kafka stream may carry, plus UNKNOWN.
 */
package org.galdevo.stream.api.kafka;

public enum StandardEncoding {
    AVRO,
    JSON,
    UNKNOWN,
    CSV
}
