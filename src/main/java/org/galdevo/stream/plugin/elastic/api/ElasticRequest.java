/*
 * Supplies the target index name and the event text for one Elasticsearch request.
 */
package org.galdevo.stream.plugin.elastic.api;

public interface ElasticRequest {

  String indexName();

  CharSequence event();
}
