package org.galdevo.stream.api.elastic;

/**
 * Basic implementation of the ElasticRequest interface.
 * 
 * <p>This class provides a simple way to wrap events with their
 * target index name for Elasticsearch indexing.
 * 
 * <p>Example:
 * <pre>{@code
 * // Create request with explicit index
 * ElasticRequest req1 = new SimpleElasticRequest("logs", jsonEvent);
 * 
 * // Create request using configurator's index
 * ElasticSearchSinkConfigurator config = ElasticSearchSinkConfigurator.aSink()
 *     .withIndex("application-logs");
 * ElasticRequest req2 = new SimpleElasticRequest(config, jsonEvent);
 * }</pre>
 * 
 * @see ElasticRequest The interface this class implements
 * @see ElasticSearchSinkConfigurator Configurator providing the index name
 */
public class SimpleElasticRequest implements ElasticRequest {
	
	private final String indexName;
	private final CharSequence event;
	
    /**
     * Creates a request using an index from the sink configurator.
     * 
     * @param configurator the Elasticsearch configurator with index name
     * @param input the event data
     */	
	public SimpleElasticRequest(ElasticSearchSinkConfigurator configurator, CharSequence input) {
		// The index name is read once, at construction, so a later withIndex on the configurator
		// does not affect this request.
		this(configurator.getIndexName(), input);
	}

    /**
     * Creates a request with explicit index name and event.
     * 
     * @param indexName the target Elasticsearch index
     * @param event the event data
     */
	public SimpleElasticRequest(String indexName, CharSequence event) {
		// Neither field is checked, so indexName is null when the configurator had no index set.
		this.indexName = indexName;
		// Stored by reference, so changes to a mutable CharSequence such as a StringBuilder show
		// through getEvent.
		this.event = event;
	}

	@Override
	public String getIndexName() {
		return indexName;
	}

	@Override
	public CharSequence getEvent() {
		return event;
	}

}
