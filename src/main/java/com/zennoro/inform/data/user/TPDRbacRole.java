/*
 * Describes a role with three privilege numbers, a description and a list of rights, and supports
 * copying and property comparison. copy fills a new instance through the superclass copy and then
 * copies each field; only the rights list goes through TPDCollectionUtil.deepCopyXlat instead of
 * plain assignment. toString returns just the name, which TPDUserRole.toString uses whenever an
 * RBAC role is set. equalProperties compares every field after the superclass check.
 */
package com.zennoro.inform.data.user;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRbacRole extends TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each privilege value stays at -1 until its setter is called.
	 */
	private long actualPrivilege = -1L;
	private long effectivePrivilege = -1L;
	private long domainPrivilege = -1L;
	private String description = null;
	private List<TPDXlatType> rights = null;

	public void setActualPrivilege(long actualPrivilege) {
		this.actualPrivilege = actualPrivilege;
	}

	public void setEffectivePrivilege(long effectivePrivilege) {
		this.effectivePrivilege = effectivePrivilege;
	}

	public void setDomainPrivilege(long domainPrivilege) {
		this.domainPrivilege = domainPrivilege;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRights(List<TPDXlatType> rights) {
		this.rights = rights;
	}

	public long getActualPrivilege() {
		return actualPrivilege;
	}

	public long getEffectivePrivilege() {
		return effectivePrivilege;
	}

	public long getDomainPrivilege() {
		return domainPrivilege;
	}

	public String getDescription() {
		return description;
	}

	public List<TPDXlatType> getRights() {
		return rights;
	}

	public TPDRbacRole copy() {
		TPDRbacRole copy = new TPDRbacRole();
		// The superclass copy is given the new instance before this class's fields are assigned.
		super.copy(copy);
		copy.actualPrivilege = this.actualPrivilege;
		copy.effectivePrivilege = this.effectivePrivilege;
		copy.domainPrivilege = this.domainPrivilege;
		copy.description = this.description;
		// The rights list is the one field passed through TPDCollectionUtil.deepCopyXlat instead
		// of being assigned directly.
		copy.rights = TPDCollectionUtil.deepCopyXlat(this.rights);
		return copy;
	}

	@Override
	public String toString() {
		// Returns the inherited name field as it stands.
		return name;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDRbacRole)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDRbacRole other = (TPDRbacRole) obj;
		if (actualPrivilege != other.actualPrivilege) {
			return false;
		}
		if (effectivePrivilege != other.effectivePrivilege) {
			return false;
		}
		if (domainPrivilege != other.domainPrivilege) {
			return false;
		}
		if (!StringUtils.equals(description, other.description)) {
			return false;
		}
		if (!TPDCompareUtil.equals(rights, other.rights)) {
			return false;
		}
		return true;
	}
}
