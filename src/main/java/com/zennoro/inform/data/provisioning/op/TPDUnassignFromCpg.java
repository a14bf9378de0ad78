/*
 * Read-only request naming a CPG, the logical disk names to remove from it, and whether admin
 * space is involved.
 */
package com.zennoro.inform.data.provisioning.op;

import java.util.List;

public class TPDUnassignFromCpg {
	private String name = null;
	private List<String> ldNames = null;
	private boolean adminSpace = false;

	/**
	 * ldNames is stored by reference and may be null; nothing here checks the values.
	 */
	public TPDUnassignFromCpg(String name, List<String> ldNames, boolean adminSpace) {
		this.name = name;
		this.ldNames = ldNames;
		this.adminSpace = adminSpace;
	}

	public String getName() {
		return name;
	}

	public List<String> getLdNames() {
		return ldNames;
	}

	public boolean isAdminSpace() {
		return adminSpace;
	}
}
