/*
 * Entry point for configuring a function from a KafkaRequest to an Object[] of procedure
 * parameters. The nested configurator holds a schema registry URL, a key extractor that receives
 * the key together with the headers, and a header filter. Chained setters replace these values,
 * and package-private getters hand them to code in this package.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.kafka.KafkaRequest;

public class KafkaToVoltProcedureParameter {

    /**
     * KEY and VALUE are inferred from the assignment target, e.g. Configurator<String, byte[]> c =
     * configureConverter().
     */
    public static <KEY, VALUE> Configurator<KEY, VALUE> configureConverter()  {
        return new Configurator<>();
    }

    public static class Configurator<K, V> implements VoltStreamFunctionConfigurator<KafkaRequest<?, V>, Object[]> {
        private String schemaUrl;
        /**
         * By default the key is returned unchanged and the headers pass through untouched.
         */
        private BiFunction<K, Map<String, String>, Object> extractor = (key, headers) -> key;
        private Function<Map<String, String>, Map<String, String>> filter = headers -> headers;

        private Configurator() {
        }

        public Configurator<K, V> withSchemaRegistryUrl(String schemaUrl) {
            this.schemaUrl = schemaUrl;
            return this;
        }

        public Configurator<K, V> withKeyExtractor(BiFunction<K, Map<String, String>, Object> extractor) {
            this.extractor = extractor;
            return this;
        }

        public Configurator<K, V> withHeaderFilter(Function<Map<String, String>, Map<String, String>> filter) {
            this.filter = filter;
            return this;
        }

        String getSchemaUrl() {
            return schemaUrl;
        }

        /**
         * The cast is unchecked, so nothing here verifies that keys later passed to the extractor
         * are of type K.
         */
        BiFunction<Object, Map<String, String>, Object> getKeyExtractor() {
            return (BiFunction<Object, Map<String, String>, Object>)extractor;
        }

        Function<Map<String, String>, Map<String, String>> getHeaderFilter() {
            return filter;
        }
    }
}
