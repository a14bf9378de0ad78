package com.zennoro.inform.data.opdef;

/**
 * This parameter like TPDParamNum is only followed by a value, but the value here must be in a
 * range.
 *
 */

public class TPDParamRange extends TPDParamNum {

	/** minimum */
	private long min = -1;

	/** maximum */
	private long max = -1;

	/**
	 * Constructor
	 * 
	 * @param min			minimum
	 * @param max 			maximum
	 * @param deefault 		default
	 * @param optional 		indicates whether this parameter is optional
	 */
	public TPDParamRange(long min, long max, long deefault, boolean optional) {
		// Disable stays -1 here; min and max are stored without checking that min is at most max
		// or that the default lies within them.
		super(deefault, optional);
		this.min = min;
		this.max = max;
	}

	/**
	 * Constructor
	 * 
	 * @param min			minimum
	 * @param max 			maximum
	 * @param deefault 		default
	 * @param disable		values that disable the operation
	 * @param optional 		indicates whether this parameter is optional
	 */
	public TPDParamRange(long min, long max, long deefault, long disable, boolean optional) {
		// Same as the other constructor, but also records the value that disables the operation.
		super(deefault, disable, optional);
		this.min = min;
		this.max = max;
	}	
	
	public long getMin() {
		return this.min;
	}

	public long getMax() {
		return this.max;
	}
}
