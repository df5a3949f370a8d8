/*
 * Extends the bulk sink settings so that a batched procedure call can also act as a data emitter
 * whose responses come back on a topic. Setting the procedure name also derives a topic name. The
 * overridden setters only narrow the return type, so chained calls keep this subtype.
 * createSourceConfigurationFor builds a BulkVoltProcedureResponseConfigurator from this object,
 * which reads its procedure name, topic name and shared client configurator.
 */
package org.galdevo.stream.api.volt;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.galdevo.stream.api.Consumer;
import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltDataEmitterConfigurator;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;

public class BulkVoltProcedureCallConfigurator<I, O>
    extends BulkProcedureVoltStreamSinkConfigurator<I>
    implements VoltDataEmitterConfigurator<I, O, BulkVoltProcedureTrigger> {

    public static <I, O> BulkVoltProcedureCallConfigurator<I, O> procedureCall(String procedureName) {
        return new BulkVoltProcedureCallConfigurator<>(procedureName);
    }

    /**
     * Returned live by getTopicsHostAndPorts; this class never adds to it itself.
     */
    private final Set<HostAndPort> voltTopicHostAndPorts = new HashSet<>();
    /**
     * Set during the super constructor through the overridden withProcedureName. Having no field
     * initializer keeps that value from being reset once the super constructor returns.
     */
    private String remoteTopicName;

    public BulkVoltProcedureCallConfigurator(String procedureName) {
        super(procedureName);
    }

    @Override
    public BulkVoltProcedureCallConfigurator<I, O> withProcedureName(String procedureName) {
        super.withProcedureName(procedureName);
        // The super call must run first because the name is taken after extraction, e.g. "Orders"
        // gives "orders_topic".
        this.remoteTopicName = this.getRemoteProcedureName().toLowerCase()+"_topic";
        return this;
    }

    @Override
    public BulkVoltProcedureCallConfigurator<I, O> withMaxBatchSize(int size) {
        super.withMaxBatchSize(size);
        return this;
    }

    @Override
    public BulkVoltProcedureCallConfigurator<I, O> withFlushInterval(Duration interval) {
        super.withFlushInterval(interval);
        return this;
    }

    @Override
    public BulkVoltProcedureCallConfigurator<I, O> withExceptionHandler(ExceptionHandler exceptionHandler) {
        super.withExceptionHandler(exceptionHandler);
        return this;
    }

    @Override
    public BulkVoltProcedureCallConfigurator<I, O> withClient(Consumer<VoltClientConfigurator<VoltClientConfigurator>> configurator) {
        super.withClient(configurator);
        return this;
    }

    public Set<HostAndPort> getTopicsHostAndPorts() {
        return voltTopicHostAndPorts;
    }

    public String getRemoteTopicName() {
        return remoteTopicName;
    }

    @Override
    public VoltStreamSourceConfigurator<O> createSourceConfigurationFor(BulkVoltProcedureTrigger trigger) {
        // The trigger argument is not consulted; every trigger gets a response configurator built
        // from this call's settings.
        return new BulkVoltProcedureResponseConfigurator<>(this);
    }
}
