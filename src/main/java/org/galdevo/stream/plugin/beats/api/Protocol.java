package org.galdevo.stream.plugin.beats.api;

/**
 * Beats protocol version
 */
public enum Protocol {
    /** Version-1 protocol */
    VERSION_1('1'),
    /** Version-2 protocol */
    VERSION_2('2'),
    /** Unknown protocol */
    UNKNOWN('_');

    /** Protocol version-1 symbol */
    public static final byte V1_SYMBOL = '1';
    /** Protocol version-2 symbol */
    public static final byte V2_SYMBOL = '2';
    /** Window size code */
    public static final byte CODE_WINDOW_SIZE = 'W';
    /** JSON frame code */
    public static final byte CODE_JSON_FRAME = 'J';
    /** Compressed frame code */
    public static final byte CODE_COMPRESSED_FRAME = 'C';
    /** Data frame code */
    public static final byte CODE_FRAME = 'D';
    /** Acknowledgment code */
    public static final byte CODE_ACK = 'A';

    /**
     * Resolve the protocol given the byte incoming over a socket.
     * @param versionRead byte incoming
     * @return resolved Protocol
     */
    public static Protocol version(byte versionRead) {
        // Any byte other than '1' or '2' gives UNKNOWN instead of an exception, so callers must
        // handle UNKNOWN themselves.
        Protocol protocol;
        switch (versionRead) {
            // The case labels must be compile-time byte constants, which is why the symbols are
            // held as static finals as well as per constant.
            case V1_SYMBOL:
                protocol = Protocol.VERSION_1;
                break;
            case V2_SYMBOL:
                protocol = Protocol.VERSION_2;
                break;
            default:
                protocol = UNKNOWN;
                break;
        }
        return protocol;
    }

    private final byte symbol;

    Protocol(char symbol) {
        // Every symbol is an ASCII character, so the narrowing cast to byte keeps its value.
        this.symbol = (byte) symbol;
    }

    public byte getSymbol() {
        return symbol;
    }
}
