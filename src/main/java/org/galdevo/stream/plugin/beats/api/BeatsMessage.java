package org.galdevo.stream.plugin.beats.api;

import java.util.Map;

public interface BeatsMessage extends Comparable<BeatsMessage> {

    /**
     * Comparator based on sequence number.
     * @param o other message
     * @return integer result of comparison (same as {@link java.lang.Integer#compare(int, int) Integer.compare(int, int)})
     */
    default int compareTo(BeatsMessage o) {
        // A null argument sorts before every message, so null never lands ahead of a real message
        // when sorting.
        if (o == null) {
            return 1;
        }
        // Only the sequence counts, so two messages with equal sequences compare as equal even if
        // their content differs.
        return Long.compare(getSequence(), o.getSequence());
    }

    /** @return protocol version */
    Protocol getVersion();

    /** @return sequence number of the message */
    long getSequence();

    /** @return Map of key-value(s) in the message metadata */
    Map<String, Object> getMap();

    /** @return message content */
    String getMessage();
}
