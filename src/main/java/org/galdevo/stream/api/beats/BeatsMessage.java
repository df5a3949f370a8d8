package org.galdevo.stream.api.beats;

import java.util.Map;

/**
 * Represents a message received from Elastic Beats protocol.
 * 
 * <p>This interface defines the contract for messages sent by Beats agents
 * like Filebeat, Metricbeat, etc. Messages are ordered by their sequence number.
 * 
 * @see org.galdevo.stream.api.beats.BeatsSourceConfigurator
 * @see org.galdevo.stream.api.beats.BeatsWindow
 */
public interface BeatsMessage extends Comparable<BeatsMessage> {

	@Override
	default int compareTo(BeatsMessage o) {
		// A null argument sorts before every message, so this message is always greater than null.
		if (o == null) {
			return 1;
		}
		// Ordering uses only the sequence, so two messages with equal sequence compare as equal
		// whatever their content. Long.compare avoids the overflow that subtracting two longs
		// could cause.
		return Long.compare(getSequence(), o.getSequence());
	}
	
    /**
     * Returns the protocol version of this message.
     * 
     * @return the protocol version
     */
    Protocol getVersion();
    
    /**
     * Returns the sequence number of this message.
     * 
     * @return the message sequence number
     */
    long getSequence();

    /**
     * Returns the message data as a map of key-value pairs.
     * 
     * @return a map containing the structured message data
     */
    Map<String, Object> getMap();
    
    /**
     * Returns the message data as a string.
     * 
     * @return the message string
     */
    String getMessage();
    

}
