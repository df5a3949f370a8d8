/*
 * Builds an AvroDeserializerConfig by collecting the schema registry URL from the shared
 * configuration tree, from explicit setter calls, or from both, then validating it. The
 * constructor first applies any values found under CONFIG_PATH. After that, configure(path) can
 * overlay another path, and withSchemaRegistryUrl sets the field directly. Whichever of these
 * calls runs last wins, and build fails unless the URL ended up non-null.
 */
package org.galdevo.stream.api.volt.helper;

import org.apache.avro.generic.GenericRecord;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.execution.Configuration;

public final class AvroDeserializerConfigBuilder implements VoltStreamFunctionConfigurator<byte[], GenericRecord> {

    private String schemaRegistryUrl;

    public static final String CONFIG_PATH = "processor.avro-deserializer";

    /**
     * Auto-configuration runs at construction, so setter calls made afterwards override values
     * read from CONFIG_PATH.
     */
    public AvroDeserializerConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Unlike the constructor's automatic step, an explicitly given path must exist; otherwise an
     * IllegalArgumentException names it.
     */
    public AvroDeserializerConfigBuilder configure(String path) {
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder(getConfiguration(), path);
        return this;
    }

    private void autoConfigureBuilder() {
        // A null configuration or an absent section is tolerated here, which leaves the field null
        // until a setter supplies it.
        if (getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    public AvroDeserializerConfig build() {
        if (this.schemaRegistryUrl == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.api.volt.helper.AvroDeserializerConfig requires field \
                    'schemaRegistryUrl' to be set.
                    Please set the correct value using
                    \torg.galdevo.stream.api.volt.helper.AvroDeserializerConfigBuilder.builder()
                    \t\t.withSchemaRegistryUrl(VALUE);
                    \tor in yaml:
                    \t\tavro-deserializer:
                    \t\t\tschemaRegistryUrl: VALUE""");
        }

        return new AvroDeserializerConfig(
                this.schemaRegistryUrl
        );
    }

    public AvroDeserializerConfigBuilder withSchemaRegistryUrl(String schemaRegistryUrl) {
        this.schemaRegistryUrl = schemaRegistryUrl;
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
        // Only a present key replaces the field, so a section without schemaRegistryUrl keeps any
        // earlier value.
        if (part.hasValue()) this.schemaRegistryUrl = part.asString();
    }

    public static AvroDeserializerConfigBuilder builder() {
        return new AvroDeserializerConfigBuilder();
    }
}
