package org.galdevo.stream.api.beats;

import java.util.List;

import org.galdevo.stream.api.extension.CompletableCommitResult;

/**
 * Represents a window of Beats messages for batch processing and acknowledgment.
 * 
 * <p>A BeatsWindow groups multiple messages from a Beats agent that need to be
 * acknowledged together. It provides methods to access the messages and
 * acknowledge them.
 * 
 * @see org.galdevo.stream.api.beats.BeatsSourceConfigurator
 * @see org.galdevo.stream.api.beats.BeatsMessage
 */
public interface BeatsWindow {
	
	/**
	 * Returns the number of messages in this window.
	 * 
	 * @return the message count
	 */
	int size();

	/**
	 * Checks whether this window holds all of its messages.
	 * 
	 * @return true if all messages are present, false otherwise
	 */
	boolean hasAllMessages();

	/**
	 * Returns all messages in this window.
	 * 
	 * @return the messages in this window
	 */
	List<BeatsMessage> getMessages();

	/**
	 * Acknowledges messages up to the specified sequence number.
	 * 
	 * @param sequence the sequence number to acknowledge up to
	 * @param result the result used to track completion of downstream processing
	 */
	void ack(long sequence, CompletableCommitResult result);
	
	/**
	 * Returns the first message in this window.
	 * 
	 * @return the first message
	 */
	BeatsMessage first();
	
}
