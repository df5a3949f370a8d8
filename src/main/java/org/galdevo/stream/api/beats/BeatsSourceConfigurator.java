package org.galdevo.stream.api.beats;

import java.time.Duration;
import java.util.function.Function;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.api.pipeline.ExceptionHandler;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.execution.Property;

/**
 * Configurator for Elastic Beats input sources in VoltSP.
 * 
 * <p>This configurator provides a fluent API for setting up Beats input sources
 * that can receive data from various Beats agents like Filebeat, Metricbeat,
 * Packetbeat, etc.
 * 
 * <p>Example with custom decoder:
 * <pre>{@code
 * BeatsSourceConfigurator.consume()
 *     .withAddress("0.0.0.0:5044")
 *     .withDecoder(msg -> {
 *         // Extract specific fields
 *         Map<String, Object> map = msg.getMap();
 *         return (String) map.get("message");
 *     });
 * }</pre>
 * 
 * @param <T> the type of events produced by this source after decoding
 * @see org.galdevo.stream.api.beats.BeatsMessage
 * @see org.galdevo.stream.api.beats.BeatsWindow
 */
public class BeatsSourceConfigurator<T> implements VoltStreamSourceConfigurator<T> {
	
	/**
	 * Read at construction when present, so configuration under this path applies to every new
	 * configurator without calling configure.
	 */
	private static final String DEFAULT_CONFIG_PATH = "source.beats";
	private final Function<BeatsMessage, T> mapper;
	private HostAndPort address;
	private Duration idleTimeout;
	private ExceptionHandler exceptionHandler;

	/**
	 * Creates a configurator that consumes raw Beats messages.
	 * 
	 * @return a configurator for BeatsMessage events
	 */
	public static BeatsSourceConfigurator<BeatsMessage> consume() {
		return new BeatsSourceConfigurator<>(Function.identity());
	}
	
	/**
	 * Constructs a Beats source configurator with a message decoder.
	 * 
	 * @param mapper function to transform BeatsMessage to the target type
	 */
	public BeatsSourceConfigurator(Function<BeatsMessage, T> mapper) {
		this.mapper = mapper;
		// Runs in the constructor, so values from the default path are set first and later with...
		// calls override them.
		autoConfigureBuilder();
	}

	/**
	 * Sets the bind address and port for the Beats input.
	 * 
	 * @param host the host address to bind to (e.g., "0.0.0.0" for all interfaces)
	 * @param port the TCP port to listen on
	 * @return this configurator for fluent chaining
	 */
	public BeatsSourceConfigurator<T> withAddress(String host, int port) {
		this.address = HostAndPort.fromParts(host, port);
        return this;
	}
	
	/**
	 * Sets the bind address from a string.
	 * Supports property substitution using ${property.name} syntax.
	 * 
	 * @param address the address string in the format "host:port" or "${property.name}"
	 * @return this configurator for fluent chaining
	 */
	public BeatsSourceConfigurator<T> withAddress(String address) {
		// Properties are substituted first, then the text is parsed as host[:port]; text with no
		// port gives an address without one.
		this.address = HostAndPort.fromString(Property.extractSafe(address));
		return this;
	}
	
	/**
	 * Sets the bind address from properties.
	 * 
	 * @param property the property containing the host
	 * @param port the property containing the port
	 * @return this configurator for fluent chaining
	 */
	public BeatsSourceConfigurator<T> withAddressProperty(String property, String port) {
		// A port property that is not a number makes Integer.parseInt throw NumberFormatException.
		this.address = HostAndPort.fromParts(Property.extractSafe(property), Integer.parseInt(Property.extractSafe(port)));
        return this;
	}
	
	/**
	 * Sets a decoder to transform BeatsMessage into the target type.
	 * 
	 * @param <D> the target type after decoding
	 * @param decoder the decoder function
	 * @return a new configurator with the decoder applied and the settings made so far
	 */
	public <D> BeatsSourceConfigurator<D> withDecoder(Function<BeatsMessage, D> decoder) {
		// The new configurator auto-configures itself; the copies below then overwrite those
		// values with this configurator's, nulls included.
		BeatsSourceConfigurator<D> configurator = new BeatsSourceConfigurator<D>(decoder);
		configurator.address = address;
		configurator.idleTimeout = idleTimeout;
		configurator.exceptionHandler = exceptionHandler;
		return configurator;
	}
	
	/**
	 * Sets the idle timeout for client connections.
	 * 
	 * @param idleTimeout the maximum idle time of a connection
	 * @return this configurator for fluent chaining
	 */
	public BeatsSourceConfigurator<T> withConnectionIdleTimeout(Duration idleTimeout) {
		this.idleTimeout = idleTimeout;
		return this;
	}
	
	/**
	 * Sets a handler for exceptions that occur during Beats processing.
	 * 
	 * @param exceptionHandler the exception handler
	 * @return this configurator for fluent chaining
	 */
	public BeatsSourceConfigurator<T> withExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}
	
	/**
	 * Returns the configured bind address.
	 * 
	 * @return the host and port to bind to
	 */
	public HostAndPort getAddress() {
		return this.address;
	}

	/**
	 * Returns the configured message decoder.
	 * 
	 * @return the decoder function
	 */
	public Function<BeatsMessage, T> getDecoder() {
		return mapper;
	}
	
	/**
	 * Returns the configured exception handler.
	 * 
	 * @return the exception handler, or null if not set
	 */
	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
	
	/**
	 * Returns the configured connection idle timeout.
	 * 
	 * @return the idle timeout duration
	 */
	public Duration getConnectionIdleTimeout() {
		return idleTimeout;
	}
	
	/**
	 * Configures the source from GaldeVo configuration at the specified path.
	 * 
	 * @param path the configuration path (e.g., "source.mybeatsinput")
	 * @return this configurator for fluent chaining
	 * @throws IllegalArgumentException if no configuration exists at the path
	 */
	public BeatsSourceConfigurator<T> configure(String path) {
		// Checked before anything changes, so a missing path leaves the current settings intact.
		if (!getConfiguration().findByPath(path).hasValue()) {
			throw new IllegalArgumentException("No configuration found for path: " + path);
		}
		configureBuilder(path);
		return this;
	}

	private void autoConfigureBuilder() {
		// With no configuration, nothing is auto-configured and address, timeout and handler stay
		// null.
		if (getConfiguration() != null && getConfiguration().findByPath(DEFAULT_CONFIG_PATH).hasValue()) {
			configureBuilder(DEFAULT_CONFIG_PATH);
		}
	}

	private void configureBuilder(String path) {
		var configuration = getConfiguration();
		var address = configuration.findByPath(path, "address");
		if (address.hasValue()) {
			// A missing address key keeps the current address.
			this.address = HostAndPort.fromString(address.asString());
		}
        // Unlike address, the idle timeout is always replaced: a missing key resets it to 30
        // seconds, overwriting an earlier withConnectionIdleTimeout.
        this.idleTimeout = (Duration) configuration.findByPath(path, "client_inactivity_timeout").mapToValue(BeatsSourceConfigurator::toDuration).orElse(Duration.ofSeconds(30));
	}
	
	/**
	 * An Integer is seconds, so 45 becomes PT45S; a String must be ISO-8601 such as "PT45S", so
	 * "45s" throws. Any other type, a Long included, throws.
	 */
	private static Object toDuration(Object given) {
		if (given instanceof Duration) {
			return given;
		} else if (given instanceof Integer asInt) {
			return Duration.ofSeconds(asInt);
		} else if (given instanceof String asString) {
			return Duration.parse(asString);
		} else {
			throw new IllegalArgumentException("Unsupported configuration type: " + given);
		}
	}
	
}
