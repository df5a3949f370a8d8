package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamFunctionConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;

public class BulkProcedureVoltFunctionConfigurator<I, O>
        extends BulkProcedureVoltStreamSinkConfigurator<I>
        implements VoltStreamFunctionConfigurator<I, O> {
    public static <I, O> BulkProcedureVoltFunctionConfigurator<I, O> procedureCall(String procedureName) {
        return new BulkProcedureVoltFunctionConfigurator<>(procedureName);
    }

    private final Set<HostAndPort> voltTopicHostAndPorts = new HashSet<>();
    private String remoteTopicName;

    public BulkProcedureVoltFunctionConfigurator(String procedureName) {
        super(procedureName);
    }

    @Override
    public BulkProcedureVoltFunctionConfigurator<I, O> withProcedureName(String procedureName) {
        super.withProcedureName(procedureName);
        // The topic name follows the remote procedure name, lowercased with "_topic" appended, so
        // if getRemoteProcedureName returns "AddOrder" the topic is "addorder_topic"; nothing else
        // in this class assigns it.
        this.remoteTopicName = this.getRemoteProcedureName().toLowerCase() + "_topic";
        return this;
    }

    @Override
    public BulkProcedureVoltFunctionConfigurator<I, O> withMaxBatchSize(int size) {
        super.withMaxBatchSize(size);
        return this;
    }

    @Override
    public BulkProcedureVoltFunctionConfigurator<I, O> withFlushInterval(Duration interval) {
        super.withFlushInterval(interval);
        return this;
    }

    @Override
    public BulkProcedureVoltFunctionConfigurator<I, O> withExceptionHandler(ExceptionHandler exceptionHandler) {
        super.withExceptionHandler(exceptionHandler);
        return this;
    }

    @Override
    public BulkProcedureVoltFunctionConfigurator<I, O> withClient(Consumer<VoltClientConfigurator<VoltClientConfigurator>> configurator) {
        super.withClient(configurator);
        return this;
    }

    public Set<HostAndPort> getTopicsHostAndPorts() {
        // Returns the field itself, not a copy, so changes made through the returned set are seen
        // by this configurator.
        return voltTopicHostAndPorts;
    }

    public String getRemoteTopicName() {
        return remoteTopicName;
    }
}
