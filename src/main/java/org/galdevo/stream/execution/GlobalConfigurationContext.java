package org.galdevo.stream.execution;

import java.util.Map;

import org.galdevo.stream.api.ExecutionContext;

/**
 * The configuration given to an environment. The one made last is published, so configurators
 * find it through {@link #getContext()}.
 */
public class GlobalConfigurationContext implements ExecutionContext.ConfigurationContext, MutableConfigurator {

    /**
     * Volatile, so a context made on one thread is seen by readers on other threads; each new
     * instance replaces the previous one.
     */
    private static volatile GlobalConfigurationContext context;

    private final Configuration.ConfigurationPart root;

    public GlobalConfigurationContext(Map<String, Object> configuration) {
        this.root = new Configuration.ConfigurationPart(configuration);
        // Published after root is set, so readers through getContext never see a null root.
        context = this;
    }

    /**
     * The published configuration, or null before any was made.
     */
    public static Configuration getContext() {
        return context;
    }

    @Override
    public Configuration.ConfigurationPart findByPath(String required, String... optional) {
        return root.findByPath(required, optional);
    }

    @Override
    public Configuration.ConfigurationPart findByPathWithExpression(String required, String subpath, String value) {
        return root.findByPathWithExpression(required, subpath, value);
    }

    @Override
    public Configuration.ConfigurationPart findByPathIn(Map<String, Object> definition, String required, String... optional) {
        // Searches only the given definition; the global root is not consulted.
        return new Configuration.ConfigurationPart(definition).findByPath(required, optional);
    }
}
