/*
 * Group PCopy request that passes a null parent and the snapshot flag to TPDResyncPCopy. It adds a
 * list of pairs and a priority, both set only by the constructor.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

import java.util.List;

public class TPDCreateGroupPCopy extends TPDResyncPCopy {
	private static final long serialVersionUID = 447001974389605734L;
	
	private List<String> pairs = null;
	private TPDOpXlatType priority = null;
	
	public TPDCreateGroupPCopy(List<String> pairs, boolean saveSnapshot, TPDOpXlatType priority) {
		super(null, saveSnapshot);
		
		this.pairs = pairs;
		this.priority = priority;
	}

	public List<String> getPairs() {
		return pairs;
	}

	public TPDOpXlatType getPriority() {
		return priority;
	}
}
