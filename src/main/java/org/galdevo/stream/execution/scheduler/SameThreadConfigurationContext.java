/*
 * Keeps one test run's resources and once-only results in a name-keyed map and passes
 * configuration lookups to the environment's configuration context. A resource is configured with
 * the held execution context when it is first registered, and later calls get the stored entry
 * back; getResource wraps plain values in a reference. destroyResources destroys and drops the
 * resources but keeps configureOnce results. The map is a plain HashMap with no locking.
 */
package org.galdevo.stream.execution.scheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.galdevo.stream.api.ExecutionContext;
import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.api.extension.Operator;
import org.galdevo.stream.api.extension.VoltStreamResourceConfigurator;
import org.galdevo.stream.api.pipeline.VoltStreamResource;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.MutableConfigurator;
import org.galdevo.stream.execution.TestVoltEnvironment;

public class SameThreadConfigurationContext implements ExecutionContext.ConfigurationContext, MutableConfigurator {

    private final TestVoltEnvironment environment;
    private final ExecutionContext context;
    private final ExecutionContext.ConfigurationContext delegate;
    /**
     * Resources and configureOnce results share this one map, so an identifier used for both
     * refers to the same entry.
     */
    private final Map<String, Object> registry;

    public SameThreadConfigurationContext(TestVoltEnvironment environment, ExecutionContext context) {
        registry = new HashMap<>();
        this.environment = environment;
        this.delegate = environment.getConfigurationContext();
        this.context = context;
    }

    public <RESULT> RESULT configureOnce(String identifier, Supplier<RESULT> task) {
        // The task runs only for a new identifier; if it returns null nothing is stored and it
        // runs again next time. The cast is unchecked, so a caller asking for a different type
        // fails where the value is used.
        return (RESULT) registry.computeIfAbsent(identifier, k -> task.get());
    }

    @Override
    public VoltStreamResource.ResourceRef<?> getResource(String resourceName) {
        final var registered = registry.get(resourceName);
        // An unknown name fails at once rather than returning null.
        if (registered == null) {
            throw new IllegalStateException("Resource " + resourceName + " not found");
        }

        if (registered instanceof VoltStreamResource<?> resource) {
            return resource.access();
        }

        // Plain values are wrapped in a reference whose get casts without checking the requested
        // type.
        return new VoltStreamResource.ResourceRef<>(registered) {
            @Override
            public <T> T get(Class<T> type) {
                return (T) registered;
            }
        };
    }


    public <E> VoltStreamResource.ResourceRef<E> getResource(String resourceName, VoltStreamResourceConfigurator configurator, Class<E> resourceType) {
        // Configures the resource on first use, then looks it up like any other name.
        configureResource(resourceName, configurator);
        return (VoltStreamResource.ResourceRef<E>) getResource(resourceName);
    }

    /**
     * The resource is configured only the first time a name is given; later calls keep the
     * configured resource even if a different configurator is passed. It is accessed only when it
     * is looked up, so a configuration-only resource can be configured too.
     */
    public void configureResource(String resourceName, VoltStreamResourceConfigurator configurator) {
        registry.computeIfAbsent(resourceName, k -> {
           // The configurator must yield exactly one operator, taken as a resource; null or any
           // size other than one throws, and since the exception escapes computeIfAbsent nothing
           // is stored and a later call tries again.
           final List<Operator> operators = configurator.configure(environment);
           if (operators == null) {
               throw new VoltEnvironment.VoltCriticalStateException("Could not lookup a resource for " + configurator.getClass().getSimpleName());
           }
           if (operators.size() != 1) {
               throw new VoltEnvironment.VoltCriticalStateException(configurator.getClass().getSimpleName() +" created more then one Resource");
           }

           final var resource = (VoltStreamResource<?>) operators.get(0);
           // Configured before it is stored; if configure throws, the name stays unregistered.
           resource.configure(context);
           return resource;
        });
    }

    public <E> VoltStreamResource.ResourceRef<E> getResource(String resourceName, VoltStreamResource<E> resource) {
        // If the name is already registered, the given resource is neither configured nor stored,
        // and the returned reference is to the existing entry.
        registry.computeIfAbsent(resourceName, k -> {
            resource.configure(context);
            return resource;
        });

        return (VoltStreamResource.ResourceRef<E>) getResource(resourceName);
    }

    public <E> void configureResource(VoltStreamResource<E> resource) {
        // Keyed by the resource's own name.
        registry.computeIfAbsent(resource.getName(), k -> {
            resource.configure(context);
            return resource;
        });
    }

    /**
     * Destroys the configured resources and forgets them, so a later run configures them anew.
     */
    public void destroyResources() {
        // Removing through the values view removes the map entries, so values that are not
        // resources survive.
        registry.values().removeIf(value -> {
            if (value instanceof VoltStreamResource<?> resource) {
                resource.destroy(context);
                return true;
            }
            return false;
        });
    }

    public <RESULT> RESULT getResourceValue(String resourceName, Class<RESULT> clazz) {
        final var ref = getResource(resourceName);
        return ref.get(clazz);
    }

    /**
     * The value of the named resource as the type, in a reference of its own.
     */
    @Override
    public <RESULT> VoltStreamResource.ResourceRef<RESULT> getResourceAs(String resourceName, Class<RESULT> clazz) {
        // The value is resolved now; the new reference keeps that value, and its get uses
        // Class.cast, so a wrong type throws ClassCastException.
        final RESULT value = getResourceValue(resourceName, clazz);
        return new VoltStreamResource.ResourceRef<>(value) {
            @Override
            public <T> T get(Class<T> type) {
                return type.cast(value);
            }
        };
    }

    @Override
    public Configuration.ConfigurationPart findByPath(String required, String... optional) {
        return delegate.findByPath(required, optional);
    }

    @Override
    public Configuration.ConfigurationPart findByPathIn(Map<String, Object> definition, String required, String... optional) {
        // Supported only when the environment's context is itself mutable; otherwise the call is
        // rejected.
        if (delegate instanceof MutableConfigurator mc) {
            return mc.findByPathIn(definition, required, optional);
        }
        throw new VoltEnvironment.VoltCriticalStateException("Illegal call to MutableConfigurator#findByPathIn");
    }

    @Override
    public Configuration.ConfigurationPart findByPathWithExpression(String required, String subpath, String value) {
        return delegate.findByPathWithExpression(required, subpath, value);
    }
}
