/*
 * Describes a single-valued numeric operation parameter with a default, plus a value that disables
 * the operation.
 */
package com.zennoro.inform.data.opdef;

public class TPDParamNum extends TPDParam {

	/** default value */
	private long deefault = -1;
	
	/** values that disable the operation */
	private long disable = -1;	
	
	/**
	 * With this constructor the disable value stays at -1.
	 */
	public TPDParamNum(long deefault, boolean optional) {
		super(optional, false);
		this.deefault = deefault;
	}
	
	public TPDParamNum(long deefault, long disable, boolean optional) {
		super(optional, false);
		this.deefault = deefault;
		this.disable = disable;
	}
		
	public long getDefault() {
		return this.deefault;
	}

	/**
	 * @return the disable
	 */
	public long getDisable() {
		return disable;
	}
}
