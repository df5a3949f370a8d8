package org.galdevo.stream.processor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotations that document configuration records and name the components they configure.
 */
public final class VoltSP {

    private VoltSP() {
    }

    public enum ConfigurationLanguage {
        JAVA,
        YAML
    }

    /**
     * Describes a component, a configuration field, a metric or a tag.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Documentation {

        String description() default "";

        Configuration[] configurations() default {};

        Example[] examples() default {};

        /**
         * A configuration of the component in one language.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @interface Configuration {
            ConfigurationLanguage language();

            String code();
        }

        /**
         * An example of using the component.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @interface Example {
            ConfigurationLanguage language();

            String inline();
        }

        /**
         * A field of a configuration record.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @interface Field {
            String description();

            String defaultValue() default "";

            boolean required() default false;
        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface MetricDoc {
            String value();

            MetricTagDoc[] tags() default {};
        }

        /**
         * Names the tags, constants of the given enum, that a metric is recorded under.
         */
        @Retention(RetentionPolicy.RUNTIME)
        @interface MetricTagDoc {
            Class<? extends Enum<?>> type();

            String[] value();
        }

        @Retention(RetentionPolicy.RUNTIME)
        @interface TagDoc {
            String value();
        }
    }

    /**
     * Names a source component and the class that implements it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Source {
        String name();

        String implementation();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Sink {
        String name();

        String implementation();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Processor {
        String name();

        String implementation();
    }

    /**
     * Names a resource component; an auto-registered one is made without being named in the
     * pipeline.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Resource {
        String name();

        String implementation();

        boolean autoregister() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Emitter {
        String name();

        String implementation();
    }
}
