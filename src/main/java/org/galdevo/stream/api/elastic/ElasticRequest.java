package org.galdevo.stream.api.elastic;

/**
 * Represents a request to be indexed into an Elasticsearch index.
 * 
 * <p>This interface defines the contract for wrapping events that need to be
 * sent to Elasticsearch. Implementations should provide the target index name
 * and the event data that will be indexed.
 * 
 * @see SimpleElasticRequest Basic implementation of this interface
 * @see ElasticSearchSinkConfigurator Configurator for Elasticsearch sink
 */
public interface ElasticRequest {

	/**
	 * Returns the name of the Elasticsearch index to write to.
	 * 
	 * @return the index name
	 */
	String getIndexName();
	
	/**
	 * Returns the event data to be indexed.
	 * 
	 * @return the event as a character sequence
	 */
	CharSequence getEvent();
}
