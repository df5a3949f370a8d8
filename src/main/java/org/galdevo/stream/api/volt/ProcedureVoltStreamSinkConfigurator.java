/*
 * Holds the stored procedure name for a per-item procedure sink, on top of the client settings
 * handled by the base class. The no-argument constructor reads "sink.galdevo.procedure" when it is
 * present, and configure reads a named section that must exist. configureBuilder lets the base
 * class read its keys before taking "name", keeping the current name if that key is absent.
 */
package org.galdevo.stream.api.volt;

import java.util.Objects;

import org.galdevo.stream.api.Strings;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Configures a sink that calls one GaldeVo stored procedure per Object[] item.
 */
public class ProcedureVoltStreamSinkConfigurator extends AbstractVoltStreamSinkConfigurator<Object[], ProcedureVoltStreamSinkConfigurator> {
    public static final String DEFAULT_CONFIG_PATH = "sink.galdevo.procedure";

    public static ProcedureVoltStreamSinkConfigurator aSink() {
        return new ProcedureVoltStreamSinkConfigurator();
    }

    private String procedureName;

    public ProcedureVoltStreamSinkConfigurator() {
        this.autoConfigureBuilder();
    }

    public ProcedureVoltStreamSinkConfigurator withProcedureName(String procedureName) {
        this.procedureName = Strings.emptyToNull(Property.extractSafe(procedureName));
        return this.self();
    }

    /**
     * No default exists, so this throws NullPointerException until a name comes from
     * withProcedureName or a "name" key.
     */
    public String getProcedureName() {
        return Objects.requireNonNull(this.procedureName, "Procedure name cannot be null");
    }

    public ProcedureVoltStreamSinkConfigurator configure(String path) {
        // An explicitly named path must exist, whereas autoConfigureBuilder skips a missing
        // section.
        if (!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path: " + path + ", check your helm configuration");
        }
        this.configureBuilder(path);
        return this.self();
    }

    public void autoConfigureBuilder() {
        if (this.getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
            this.configureBuilder(DEFAULT_CONFIG_PATH);
        }
    }

    @Override
    void configureBuilder(String path) {
        super.configureBuilder(path);
        Configuration configuration = this.getConfiguration();
        this.procedureName = configuration.findByPath(path, "name").orElse(this.procedureName);
    }
}
