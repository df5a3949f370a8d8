/*
 * Builds an AvroToVoltProcedureParameterSerializerConfig from the shared configuration tree and
 * explicit setters, then checks that both fields are set. Construction reads values under
 * CONFIG_PATH when that section exists. Then configure(path) overlays another section, and
 * withSchemaRegistryUrl or withKeyExtractor replace single fields. Each source writes only the
 * keys it actually holds, so the last writer for each field wins, and build rejects the result if
 * either field is still null.
 */
package org.galdevo.stream.api.volt.helper;

import java.util.function.Function;

import org.apache.avro.generic.GenericRecord;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.TypeRef;

public final class AvroToVoltProcedureParameterSerializerConfigBuilder implements VoltStreamFunctionConfigurator<GenericRecord, Object[]> {

    private String schemaRegistryUrl;
    private Function<GenericRecord, Object> keyExtractor;

    public static final String CONFIG_PATH = "processor.avro-to-volt";

    /**
     * Defaults from CONFIG_PATH are applied before the caller can invoke any setter, so setters
     * called afterwards take precedence over them.
     */
    public AvroToVoltProcedureParameterSerializerConfigBuilder() {
        autoConfigureBuilder();
    }

    public AvroToVoltProcedureParameterSerializerConfigBuilder configure(String path) {
        // An explicitly requested path must exist in the configuration; a missing one raises
        // IllegalArgumentException instead of silently leaving fields unset.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // The constructor calls this, so a null configuration or a missing section simply leaves
        // both fields for the setters to fill.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public AvroToVoltProcedureParameterSerializerConfig build() {
        // The two checks run in order, so when both fields are missing only the schemaRegistryUrl
        // error is reported.
        if (this.schemaRegistryUrl == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfig \
                    requires field 'schemaRegistryUrl' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfigBuilder.builder()
                    \t\t.withSchemaRegistryUrl(VALUE);
                    \tor in yaml:
                    \t\tavro-to-volt:
                    \t\t\tschemaRegistryUrl: VALUE""");
        }
        if (this.keyExtractor == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfig \
                    requires field 'keyExtractor' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.api.volt.helper.AvroToVoltProcedureParameterSerializerConfigBuilder.builder()
                    \t\t.withKeyExtractor(VALUE);
                    \tor in yaml:
                    \t\tavro-to-volt:
                    \t\t\tkeyExtractor: VALUE""");
        }

        return new AvroToVoltProcedureParameterSerializerConfig(
                this.schemaRegistryUrl,
                this.keyExtractor
        );
    }

    public AvroToVoltProcedureParameterSerializerConfigBuilder withSchemaRegistryUrl(String schemaRegistryUrl) {
        this.schemaRegistryUrl = schemaRegistryUrl;
        return this;
    }

    public AvroToVoltProcedureParameterSerializerConfigBuilder withKeyExtractor(Function<GenericRecord, Object> keyExtractor) {
        this.keyExtractor = keyExtractor;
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
        // An absent key leaves the field untouched, so a value set earlier survives.
        if (part.hasValue()) this.schemaRegistryUrl = part.asString();
        // The keyExtractor entry is read as a function yielding Object. asFunction runs
        // immediately, and the ::apply method reference adapts its result to the
        // Function<GenericRecord, Object> field type.
        part = configuration.findByPath(
                path,
                "keyExtractor");
        if (part.hasValue()) this.keyExtractor = part.asFunction(new TypeRef<Object>() {
        })::apply;
    }

    public static AvroToVoltProcedureParameterSerializerConfigBuilder builder() {
        return new AvroToVoltProcedureParameterSerializerConfigBuilder();
    }
}
