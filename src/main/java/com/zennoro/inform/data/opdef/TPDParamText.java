package com.zennoro.inform.data.opdef;

/**
 * Text parameter with a minimum and maximum length; -1 means no limit was given.
 */
public class TPDParamText extends TPDParam {

	private long minLength = -1;

	private long maxLength = -1;

	/**
	 * Lengths are stored as given; pass -1 for either bound to leave it unlimited, e.g. (1, -1).
	 */
	public TPDParamText(long minLength, long maxLength, boolean optional, boolean multiple) {
		super(optional, multiple);
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	public long getMinLength() {
		return this.minLength;
	}

	public long getMaxLength() {
		return this.maxLength;
	}
}
