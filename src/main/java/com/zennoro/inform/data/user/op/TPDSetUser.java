/*
 * Carries a change to a user's domain and privilege, with the user name passed to the base op.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetUser extends TPDBaseOp {
	private static final long serialVersionUID = -7393896388565613982L;
	private String domainName = null;
	private String priviledge = null;
	private boolean addDomain = false;

	public TPDSetUser(String userName, 
			          String domainName, 
			          String priviledge, 
			          boolean addDomain) {
		super(userName);
		this.domainName = domainName;
		this.priviledge = priviledge;
		this.addDomain = addDomain;
	}

	/**
	 * With addDomain the privilege follows a colon, so "sales" and "edit" give "sales:edit".
	 * Otherwise only the domain is returned and the privilege is not used.
	 */
	public String getDomain() {
		if(addDomain)
			return domainName + ":" + priviledge;
		else
			return domainName;
	}

	public boolean isAddDomain() {
		return addDomain;
	}
}
