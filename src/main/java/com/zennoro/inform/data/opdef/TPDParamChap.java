package com.zennoro.inform.data.opdef;

/**
 * 
 * TPDParamChap is variation of TPDParamText, class encapsulates an CHAP secret
 *
 */
public class TPDParamChap extends TPDParamText {
	/** 
	 * the length of the text if it is an hex string (0x) 
	 */
	private long hexLength = -1; 
	
	/**
	 * Constructor
	 * 
	 * @param minLength the minimum text length.
	 * @param maxLength the maximum text length.
	 * @param hexLength the text length if it is an hex string.
	 * @param optional indicates whether this parameter is optional.
	 */
	public TPDParamChap(long minLength, long maxLength, long hexLength, boolean optional ) {
		// A CHAP secret is never multiple, so the multiple flag is always false.
		super(minLength, maxLength, optional, false);
		// A value of -1 means no hex length applies, as the getter's comment states.
		this.hexLength = hexLength;
	}
	
	/**
	 * Get the hex length of the text, if not set it should be -1
	 * @return the hex length
	 */
	public long getHexLength() {
		return this.hexLength;
	}
}
