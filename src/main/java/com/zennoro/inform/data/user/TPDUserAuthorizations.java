/*
 * Bundles an object name with its array name, domain name and role names, all set at construction.
 * The role list is stored as passed in. The UID is assigned last, through TPDUidUtil from the
 * array UID, once the other fields are set.
 */
package com.zennoro.inform.data.user;

import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

/**
 * Selected users and their authorizations on specific objects.
 */
public class TPDUserAuthorizations extends TPDNoStateNoIdBaseObject {
	private static final long serialVersionUID = 1L;

	private List<String> roleNames;

	public TPDUserAuthorizations(String objectName, String arrayName, String domainName, List<String> roleNames, String arrayUID) {
		setName(objectName);
		setArrayName(arrayName);
		setDomain(domainName);
		this.roleNames=roleNames;
		setArrayUID(arrayUID);
		TPDUidUtil.setUID(arrayUID, this);
	}

	public List<String> getRoleNames() {
		return this.roleNames;
	}
}
