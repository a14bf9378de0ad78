/*
 * Holds a create-domain request: the domain name goes to the base op, and a comment and a maximum
 * volume retention are stored for callers to read.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDCreateDomain extends TPDBaseOp {
	private static final long serialVersionUID = -2482458931633085259L;
	private String comment = null;
	/**
	 * Protected so a subclass can test the raw value; -1 is the default here.
	 */
	protected long maxVolumeRetention = -1;
	
	public TPDCreateDomain(String domainName, String comment, long maxVolumeRetention) {
		super(domainName);
		this.comment = comment;
		this.maxVolumeRetention = maxVolumeRetention;
	}

	public String getComment() {
		return comment;
	}
	
	public long getMaxVolumeRetention() {
		return maxVolumeRetention;
	}
}
