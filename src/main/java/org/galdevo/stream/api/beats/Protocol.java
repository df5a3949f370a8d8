package org.galdevo.stream.api.beats;

/**
 * Enumeration of Beats protocol versions.
 * 
 * <p>This enumeration defines the different protocol versions supported by
 * the Beats client, together with the frame codes of the protocol.
 * 
 * @see org.galdevo.stream.api.beats.BeatsMessage
 * @see org.galdevo.stream.api.beats.BeatsSourceConfigurator
 */
public enum Protocol {
	
	/**
	 * Protocol version 1.
	 */
	VERSION_1('1'),
	/** 
	 * Protocol version 2.
	 */
	VERSION_2('2'), 
	/** 
	 * Unknown/unsupported protocol version.
	 * 
	 * <p>This value is returned when an unsupported version is encountered.
	 */
	UNKNOWN('_');
	
	/**
	 * Returns the Protocol enum value for a given version byte.
	 * 
	 * <p>This method maps protocol version bytes from the Beats wire format
	 * to their corresponding Protocol enum values.
	 * 
	 * @param versionRead the version byte read from Beats protocol
	 * @return the corresponding Protocol enum value
	 */
	public static Protocol version(byte versionRead) {
    	// The case labels work because V1_SYMBOL and V2_SYMBOL are compile-time constants. Any
    	// other byte, including UNKNOWN's own symbol, yields UNKNOWN rather than an exception.
    	return switch (versionRead) {
    	case V1_SYMBOL -> VERSION_1;
    	case V2_SYMBOL -> VERSION_2;
    	default -> UNKNOWN;
    	};
	}
	
	private final byte symbol;
	Protocol(char symbol) {
		// Narrowing char to byte keeps the value only because every symbol used is a single ASCII
		// character.
		this.symbol = (byte) symbol;
	}
	
	/**
	 * Returns the byte symbol representing this version on the wire.
	 * 
	 * @return the version symbol byte
	 */
	public byte getSymbol() {
		return symbol;
	}
	
	/**
	 * Byte value for protocol version 1 ('1').
	 */
	public static final byte V1_SYMBOL = '1';
	/**
	 * Byte value for protocol version 2 ('2').
	 */
	public static final byte V2_SYMBOL = '2';
	
	// Beats frame codes
	
	/** 
	 * Frame code: Window size.
	 */
	public static final byte CODE_WINDOW_SIZE = 'W'; 
	
	/** 
	 * Frame code: JSON data.
	 */
	public static final byte CODE_JSON_FRAME = 'J'; 
	
	/** 
	 * Frame code: Compressed data.
	 */
	public static final byte CODE_COMPRESSED_FRAME = 'C'; 
	
	/** 
	 * Frame code: Data frame.
	 */
	public static final byte CODE_FRAME = 'D'; 
	
	/**
	 * Frame code: Acknowledgement.
	 */
	public static final byte CODE_ACK = 'A'; 
}
