package org.galdevo.stream.api.kafka;

import java.util.Map;

import org.galdevo.stream.api.StashKey;

/**
 * Well-known stash keys for Kafka sources.
 *
 * <p>Use these constants to read Kafka-specific record metadata inside
 * {@code stash} script blocks. Each key is bound to the corresponding
 * field of the underlying Kafka record (when present) and can be propagated
 * downstream alongside the message payload — for example, when forwarding
 * to a sink that needs to preserve or extend record keys/headers.</p>
 *
 *
 */
public final class KafkaStashKeys {

    /**
     * Kafka record key. Type depends on the deserializer configured for the
     * {@code key} field — {@code String} with {@code StringDeserializer},
     * {@code byte[]} with {@code ByteArrayDeserializer}, etc. Available whenever
     * the source record carried a key.
     */
    public static final StashKey<Object> KEY = StashKey.of("source.kafka.key", Object.class);

    /**
     * Kafka record headers as a map from header name to value.
     * Available whenever the source record contained headers.
     */
    public static final StashKey<Map<String, String>> HEADERS = StashKey.of("source.kafka.headers", Map.class);

    /**
     * Private constructor; this class only holds constants.
     */
    private KafkaStashKeys() {}
}
