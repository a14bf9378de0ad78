/*
 * Names one connection to remove: the name passed to the base op plus a process id and an IP
 * address, all fixed at construction.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public final class TPDRemoveUserConn extends TPDBaseOp {
	private static final long serialVersionUID = -1372448401642430181L;
	private long pid = -1;
	private String ipAddress = null;

	public TPDRemoveUserConn(String name,
			                 long pid,
			                 String ipAddress) {
		super(name);
		this.pid = pid;
		this.ipAddress = ipAddress;
	}
	
	public long getPid() {
		return pid;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
