/*
 * Read-only view of one Kafka message: key, value and string headers.
 */
package org.galdevo.stream.api.kafka;

import java.util.Map;

public interface KafkaRequest<K, V> {
    public K getKey();
    public V getValue();
    public Map<String, String> getHeaders();
}
