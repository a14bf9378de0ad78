/*
 * Carries a request to move one named object into a domain. The domain name goes to the base op,
 * and flags say whether the object is a volume, CPG or host, and whether to only check or to
 * remove.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDMoveToDomain extends TPDBaseOp {
	private static final long serialVersionUID = -6051536722673545001L;
	private String objName = null;
	private boolean volume = false;
	private boolean cpg = false;
	private boolean host = false;
	private boolean check = false;
	private boolean remove = false;
	
	public TPDMoveToDomain(String domainName, 
			               String objName,
			               boolean volume, 
			               boolean cpg, 
			               boolean host, 
			               boolean check, 
			               boolean remove) {
		super(domainName);
		this.objName = objName;
		this.volume = volume;
		this.cpg = cpg;
		this.host = host;
		this.check = check;
		this.remove = remove;
	}

	public String getObjName() {
		return objName;
	}

	public boolean isVolume() {
		return volume;
	}

	public boolean isCpg() {
		return cpg;
	}

	public boolean isHost() {
		return host;
	}

	/**
	 * The getter name differs from the field: it reports the check flag given to the constructor.
	 */
	public boolean isCheckOnly() {
		return check;
	}

	public boolean isRemove() {
		return remove;
	}
}
