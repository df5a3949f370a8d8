/*
 * Gathers the settings for a time-based tumbling window and builds a
 * TumblingTimeWindowConfigurator from them. The constructor loads CONFIG_PATH from the inherited
 * configuration when present, configure(path) loads another path, and the with methods set fields
 * directly; the last write to a field wins. The window span can be given as an amount with a
 * TimeUnit, as a Duration, or as text parsed by DurationParser. build rejects a missing span or
 * aggregate definition and copies the fields into the record.
 */
package org.galdevo.stream.plugin.window.api.tumbling;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.galdevo.stream.api.extension.VoltWindowConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.api.pipeline.window.Extractor;
import org.galdevo.stream.api.pipeline.window.VoltAggregateBuilder;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;
import org.galdevo.stream.utils.TypeRef;

/**
 * Builder class for configurator: org.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfigurator
 */
public final class TumblingTimeWindowConfiguratorBuilder<E> implements VoltWindowConfigurator<E, TumblingWindowTrigger> {
	/**
	 * Prefix read at construction. Only windowSpan and eventTimeSupplier are looked up under it.
	 */
	public static final String CONFIG_PATH = "window.tumbling-time-window";

	private Duration windowSpan;

	private Extractor<E, ?> keyExtractor;

	private Consumer<VoltAggregateBuilder<E>> aggregateDefinition;

	/**
	 * Null means the window uses local processing time, per the record's field documentation.
	 */
	private Function<E, Instant> eventTimeSupplier;

	private ExceptionHandler exceptionHandler;

	/**
	 * Runs the automatic configuration before any with call, so explicit setters override it.
	 */
	public TumblingTimeWindowConfiguratorBuilder() {
		autoConfigureBuilder();
	}

	/**
	 * Throws IllegalArgumentException when path holds no value. Keys that are present overwrite
	 * fields set earlier.
	 */
	public TumblingTimeWindowConfiguratorBuilder<E> configure(String path) {
		if(!getConfiguration().findByPath(path).hasValue()) {
			throw new IllegalArgumentException("No configuration found for path:" + path);
		}
		configureBuilder(getConfiguration(), path);
		return this;
	}

	/**
	 * Does nothing when no configuration is available or CONFIG_PATH is absent.
	 */
	private void autoConfigureBuilder() {
		if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
			configureBuilder(getConfiguration(), CONFIG_PATH);
		}
	}

	/**
	 * The span is checked before the aggregate definition, so when both are missing the error
	 * names windowSpan.
	 */
	public TumblingTimeWindowConfigurator<E> build() {
		if(windowSpan == null)
			throw new IllegalStateException("The configuration org.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfigurator<E> requires field 'windowSpan' to be set.\n" +
				"Please set the correct value using\n" +
				"\torg.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfiguratorBuilder<E>.builder()\n" +
				"\t\t.withWindowSpan(VALUE);");
		if(aggregateDefinition == null)
			throw new IllegalStateException("The configuration org.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfigurator<E> requires field 'aggregateDefinition' to be set.\n" +
				"Please set the correct value using\n" +
				"\torg.galdevo.stream.plugin.window.api.tumbling.TumblingTimeWindowConfiguratorBuilder<E>.builder()\n" +
				"\t\t.withAggregateDefinition(VALUE);");
		return new TumblingTimeWindowConfigurator<E>(windowSpan, keyExtractor, aggregateDefinition, eventTimeSupplier, exceptionHandler);
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withWindowSpan(long amount, TimeUnit unit) {
		// The TimeUnit is mapped to its ChronoUnit, so (5, TimeUnit.SECONDS) gives a five-second
		// Duration.
		this.windowSpan = Duration.of(amount, unit.toChronoUnit());
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withWindowSpanString(String durationString) {
		// Parsing is delegated to DurationParser, the same parser used for the windowSpan
		// configuration key.
		this.windowSpan = DurationParser.parse(durationString);
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withWindowSpan(Duration windowSpan) {
		this.windowSpan = windowSpan;
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withKeyExtractor(Extractor<E, ?> keyExtractor) {
		this.keyExtractor = keyExtractor;
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withAggregateDefinition(Consumer<VoltAggregateBuilder<E>> aggregateDefinition) {
		this.aggregateDefinition = aggregateDefinition;
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withEventTimeSupplier(Function<E, Instant> eventTimeSupplier) {
		this.eventTimeSupplier = eventTimeSupplier;
		return this;
	}

	public TumblingTimeWindowConfiguratorBuilder<E> withExceptionHandler(ExceptionHandler exceptionHandler) {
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

	public void configureBuilder(Configuration configuration, String path) {
		{
			var part = configuration.findByPath(path, "windowSpan");
			if(part.hasValue()) {
				// The configured text goes through DurationParser, just as in
				// withWindowSpanString.
				windowSpan = DurationParser.parse(part.getValue());
			}
		}
		{
			var part = configuration.findByPath(path, "eventTimeSupplier");
			if(part.hasValue()) {
				// The configured value is turned into a function, and TypeRef.typeOf() takes its
				// type argument from the field being assigned.
				eventTimeSupplier = part.asFunction(TypeRef.typeOf());
			}
		}
	}

	/**
	 * Same as calling the constructor, including the automatic read of CONFIG_PATH.
	 */
	public static <E> TumblingTimeWindowConfiguratorBuilder<E> builder() {
		return new TumblingTimeWindowConfiguratorBuilder<>();
	}
}
