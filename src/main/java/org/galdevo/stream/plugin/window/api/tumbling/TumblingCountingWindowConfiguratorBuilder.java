/*
 * Collects the settings for a count-based tumbling window and turns them into a
 * TumblingCountingWindowConfigurator. Values arrive in three ways, and each overwrites the last in
 * call order. The constructor reads the fixed CONFIG_PATH from the inherited configuration,
 * configure(path) reads another path, and the with methods set fields directly. build checks the
 * one required field and copies the current field values into the record.
 */
package org.galdevo.stream.plugin.window.api.tumbling;

import java.util.function.Consumer;

import org.galdevo.stream.api.extension.VoltWindowConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.Extractor;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.execution.Configuration;

/**
 * Builder class for configurator: org.galdevo.stream.plugin.window.api.tumbling.TumblingCountingWindowConfigurator
 */
public final class TumblingCountingWindowConfiguratorBuilder<E> implements VoltWindowConfigurator<E, TumblingWindowTrigger> {
	/**
	 * Configuration prefix read automatically at construction. The only key looked up under it is
	 * maxEventsPerWindow.
	 */
	public static final String CONFIG_PATH = "window.tumbling-count-window";

	/**
	 * Stays 0 unless set by configuration or by withMaxEventsPerWindow. build passes it through
	 * unchanged.
	 */
	private int maxEventsPerWindow;

	private Extractor<E, ?> keyExtractor;

	private Consumer<VoltAggregateBuilder<E>> aggregateDefinition;

	private ExceptionHandler exceptionHandler;

	/**
	 * CONFIG_PATH is applied first, so any with call made after builder() overrides the configured
	 * value.
	 */
	public TumblingCountingWindowConfiguratorBuilder() {
		autoConfigureBuilder();
	}

	/**
	 * Fails with IllegalArgumentException when path holds no value. Keys missing under that path
	 * leave the current fields as they are.
	 */
	public TumblingCountingWindowConfiguratorBuilder<E> configure(String path) {
		if(!getConfiguration().findByPath(path).hasValue()) {
			throw new IllegalArgumentException("No configuration found for path:" + path);
		}
		configureBuilder(getConfiguration(), path);
		return this;
	}

	private void autoConfigureBuilder() {
		// Skips silently when no configuration is available or nothing exists at CONFIG_PATH, so a
		// builder can be created without any configuration.
		if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
			configureBuilder(getConfiguration(), CONFIG_PATH);
		}
	}

	/**
	 * Only aggregateDefinition is checked here. A missing key extractor or exception handler is
	 * passed on as null.
	 */
	public TumblingCountingWindowConfigurator<E> build() {
		if(aggregateDefinition == null)
			throw new IllegalStateException("The configuration org.galdevo.stream.plugin.window.api.tumbling.TumblingCountingWindowConfigurator<E> requires field 'aggregateDefinition' to be set.\n" +
				"Please set the correct value using\n" +
				"\torg.galdevo.stream.plugin.window.api.tumbling.TumblingCountingWindowConfiguratorBuilder<E>.builder()\n" +
				"\t\t.withAggregateDefinition(VALUE);");
		return new TumblingCountingWindowConfigurator<E>(maxEventsPerWindow, keyExtractor, aggregateDefinition, exceptionHandler);
	}

	public TumblingCountingWindowConfiguratorBuilder<E> withMaxEventsPerWindow(int maxEventsPerWindow) {
		this.maxEventsPerWindow = maxEventsPerWindow;
		return this;
	}

	public TumblingCountingWindowConfiguratorBuilder<E> withKeyExtractor(Extractor<E, ?> keyExtractor) {
		this.keyExtractor = keyExtractor;
		return this;
	}

	public TumblingCountingWindowConfiguratorBuilder<E> withAggregateDefinition(Consumer<VoltAggregateBuilder<E>> aggregateDefinition) {
		this.aggregateDefinition = aggregateDefinition;
		return this;
	}

	public TumblingCountingWindowConfiguratorBuilder<E> withExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}

	@SuppressWarnings("unchecked")
	private <T extends Enum> T fromString(T[] enums, String path, String value) {
		for(T e: enums) {
			if(e.name().equalsIgnoreCase(value))
				return e;
		}
		throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
	}

	/**
	 * Each key is read in its own block and written only when present. Example: with
	 * window.tumbling-count-window.maxEventsPerWindow set to 100, the constructor stores 100, and
	 * a later withMaxEventsPerWindow(50) replaces it with 50.
	 */
	public void configureBuilder(Configuration configuration, String path) {
		{
			var part = configuration.findByPath(path, "maxEventsPerWindow");
			if(part.hasValue()) {
				maxEventsPerWindow = part.asInt();
			}
		}
	}

	/**
	 * Equivalent to the public constructor, including the automatic read of CONFIG_PATH.
	 */
	public static <E> TumblingCountingWindowConfiguratorBuilder<E> builder() {
		return new TumblingCountingWindowConfiguratorBuilder<>();
	}
}
