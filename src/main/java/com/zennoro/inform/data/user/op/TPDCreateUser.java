/*
 * Carries the fields for creating a user. The user name goes to the base op, and the password,
 * domain, privilege, encryption flag and optional SHA password are kept as passed.
 */
package com.zennoro.inform.data.user.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDCreateUser extends TPDBaseOp {
	private static final long serialVersionUID = -5712777683373010038L;
	private String password = null;
	private String domainName = null;
	private String priviledge = null;
	private boolean pswdEncrypted = false;
	private String shaPassword = null;
	
	public TPDCreateUser(String userName,
			             String password, 
			             String domainName,
			             String priviledge, 
			             boolean pswdEncrypted) {
		super(userName);
		this.password = password;
		this.domainName = domainName;
		// A null or empty domain becomes "all", so getDomainName never returns null or empty.
		if((this.domainName == null) || (this.domainName.isEmpty()))
			this.domainName = "all";
		this.priviledge = priviledge;
		this.pswdEncrypted = pswdEncrypted;
	}

	public TPDCreateUser(String userName, 
			             String password, 
			             String domainName,
			             String priviledge, 
			             boolean pswdEncrypted,
			             String shaPassword) {
		// Runs the five-argument constructor first, so the "all" default applies here too; without
		// this constructor shaPassword stays null.
		this(userName, password, domainName, priviledge, pswdEncrypted);
		this.shaPassword = shaPassword;
	}
	
	public String getPassword() {
		return password;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getPriviledge() {
		return priviledge;
	}

	public boolean isPswdEncypted() {
		return pswdEncrypted;
	}

	public String getShaPassword() {
		return shaPassword;
	}
}
