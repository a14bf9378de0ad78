/*
 * PCopy-creation request that hands the parent name and snapshot flag to TPDResyncPCopy. It adds a
 * destination and a priority, which the constructor sets and no setter can change.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

public class TPDCreatePCopy extends TPDResyncPCopy {
	private static final long serialVersionUID = 2043956909940288320L;
	
	private String destination = null;
	private TPDOpXlatType priority = null;
	
	public TPDCreatePCopy(String parent, String destination, boolean saveSnapshot, TPDOpXlatType priority) {
		super(parent, saveSnapshot);
		
		this.destination = destination;
		this.priority = priority;
	}

	public String getDestination() {
		return destination;
	}

	public TPDOpXlatType getPriority() {
		return priority;
	}
}
