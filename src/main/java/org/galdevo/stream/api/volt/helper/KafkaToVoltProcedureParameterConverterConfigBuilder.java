/*
 * Builds a KafkaToVoltProcedureParameterConverterConfig from the shared configuration tree and
 * explicit setters. Construction applies values under CONFIG_PATH when present. Then
 * configure(path) overlays another section, and the with methods replace single fields, so the
 * last writer wins for each field. Build checks only the schema registry URL, since the record
 * substitutes defaults for a null key extractor or header filter.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.TypeRef;

public final class KafkaToVoltProcedureParameterConverterConfigBuilder implements VoltStreamFunctionConfigurator<Object, Object[]> {

    private String schemaRegistryUrl;
    private BiFunction<Object, Map<String, String>, Object> keyExtractor;
    private Function<Map<String, String>, Map<String, String>> headerFilter;

    public static final String CONFIG_PATH = "processor.kafka-to-volt";

    /**
     * Auto-configuration happens here, before any setter, so later setter calls override values
     * read from CONFIG_PATH.
     */
    public KafkaToVoltProcedureParameterConverterConfigBuilder() {
        autoConfigureBuilder();
    }

    public KafkaToVoltProcedureParameterConverterConfigBuilder configure(String path) {
        // An explicit path that has no value is an error, unlike the constructor's silent skip of
        // a missing CONFIG_PATH section.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // Tolerates a null configuration, leaving the fields for the setters.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public KafkaToVoltProcedureParameterConverterConfig build() {
        if (this.schemaRegistryUrl == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverterConfig \
                    requires field 'schemaRegistryUrl' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.api.volt.helper.KafkaToVoltProcedureParameterConverterConfigBuilder.builder()
                    \t\t.withSchemaRegistryUrl(VALUE);
                    \tor in yaml:
                    \t\tkafka-to-volt:
                    \t\t\tschemaRegistryUrl: VALUE""");
        }

        // keyExtractor and headerFilter may still be null here; the record's compact constructor
        // replaces them with pass-through defaults.
        return new KafkaToVoltProcedureParameterConverterConfig(
                this.schemaRegistryUrl,
                this.keyExtractor,
                this.headerFilter
        );
    }

    public KafkaToVoltProcedureParameterConverterConfigBuilder withSchemaRegistryUrl(String schemaRegistryUrl) {
        this.schemaRegistryUrl = schemaRegistryUrl;
        return this;
    }

    public KafkaToVoltProcedureParameterConverterConfigBuilder withKeyExtractor(BiFunction<Object, Map<String, String>, Object> keyExtractor) {
        this.keyExtractor = keyExtractor;
        return this;
    }

    public KafkaToVoltProcedureParameterConverterConfigBuilder withHeaderFilter(Function<Map<String, String>, Map<String, String>> headerFilter) {
        this.headerFilter = headerFilter;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for (T e : enums) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    public void configureBuilder(Configuration configuration, String path) {
        Configuration.ConfigurationPart part;
        part = configuration.findByPath(
                path,
                "schemaRegistryUrl");
        // Each key is applied only when present, so a partial section keeps earlier values for the
        // other fields.
        if (part.hasValue()) this.schemaRegistryUrl = part.asString();
        part = configuration.findByPath(
                path,
                "keyExtractor");
        // The key extractor is read as a two-argument function returning Object. asBiFunction is
        // evaluated now, and ::apply adapts its result to the field's BiFunction<Object,
        // Map<String, String>, Object> type.
        if (part.hasValue()) this.keyExtractor = part.asBiFunction(new TypeRef<Object>() {
        })::apply;
        part = configuration.findByPath(
                path,
                "headerFilter");
        // The header filter is read as a function returning a string map and is adapted to the
        // field type the same way.
        if (part.hasValue()) this.headerFilter = part.asFunction(new TypeRef<Map<String, String>>() {
        })::apply;
    }

    public static KafkaToVoltProcedureParameterConverterConfigBuilder builder() {
        return new KafkaToVoltProcedureParameterConverterConfigBuilder();
    }
}
