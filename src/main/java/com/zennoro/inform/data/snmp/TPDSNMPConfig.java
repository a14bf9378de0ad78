/*
 * Holds an SNMP configuration made of a list of manager entries and three community passwords:
 * read, write and read-write. The copy constructor builds a new list and copies each manager
 * through TPDSNMPMgr's copy constructor, so the two configs share no manager objects. isEmpty
 * reports whether nothing has been set. equalProperties checks the superclass properties first,
 * then the three passwords, and last the manager list through TPDCompareUtil.
 */
package com.zennoro.inform.data.snmp;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDSNMPConfig extends TPDNoStateBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * The list starts empty, but setManagers can replace it with null; getManagers and isEmpty
     * both handle that case.
     */
    protected List<TPDSNMPMgr> managers = new ArrayList<TPDSNMPMgr>();
    protected String communityReadPassword = null;
    protected String communityWritePassword = null;
    protected String communityReadWritePassword = null;

    public TPDSNMPConfig() {}

	public TPDSNMPConfig(String UID, String parentUID) {
		super(UID, parentUID);
	}

    /**
     * Reads the source through getManagers, which turns a null list into an empty one, so a null
     * source list yields a fresh empty list in the copy. No UID or parent UID is passed on to the
     * superclass here.
     */
    public TPDSNMPConfig(TPDSNMPConfig config) {
        if (config.getManagers() != null) {
            List<TPDSNMPMgr> mans = config.getManagers();
            this.managers = new ArrayList<TPDSNMPMgr>();
            for (TPDBaseObject man : mans) {
                // Each element is cast back to TPDSNMPMgr and copied, so later edits to a manager
                // in either config do not show in the other.
                this.managers.add(new TPDSNMPMgr((TPDSNMPMgr) man));
            }
        }
        this.communityReadPassword = config.getCommunityReadPassword();
        this.communityWritePassword = config.getCommunityWritePassword();
        this.communityReadWritePassword = config.getCommunityReadWritePassword();
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes this config. When the
     * field was set to null, an immutable empty list comes back instead, and adding to it throws.
     */
    public List<TPDSNMPMgr> getManagers() {
        if (managers != null) {
            return managers;
        } else {
            return Collections.emptyList();
        }
    }

    public void setManagers(List<TPDSNMPMgr> managers) {
        this.managers = managers;
    }

    public String getCommunityReadPassword() {
        return communityReadPassword;
    }

    public void setCommunityReadPassword(String communityReadPassword) {
        this.communityReadPassword = communityReadPassword;
    }

    public String getCommunityWritePassword() {
        return communityWritePassword;
    }

    public void setCommunityWritePassword(String communityWritePassword) {
        this.communityWritePassword = communityWritePassword;
    }

    public String getCommunityReadWritePassword() {
        return communityReadWritePassword;
    }

    public void setCommunityReadWritePassword(String communityReadWritePassword) {
        this.communityReadWritePassword = communityReadWritePassword;
    }

	/**
	 * True only when all three passwords are null and there is no manager. An empty-string
	 * password counts as set, so the config is then not empty.
	 */
	public boolean isEmpty() {
		return (communityReadWritePassword == null && communityWritePassword == null && communityReadPassword == null && (managers == null || managers.isEmpty())) ;
	}
	
	/**
     * Determine if the superclasses properties as well as this objects properties are equal to the properties defined on the supplied object.
     *
     * @param obj
     *            Object instance to check.
     * @return true if the passed in Object has the same properties otherwise false.
     */
    @Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDSNMPConfig))
			return false;

		if (!super.equalProperties(obj))
			return false;

		TPDSNMPConfig other = (TPDSNMPConfig) obj;
		// StringUtils.equals treats two nulls as equal and treats null against any string as
		// different.
		if (!StringUtils.equals(communityReadPassword, other.communityReadPassword)) {
			return false;
		}
		if (!StringUtils.equals(communityWritePassword, other.communityWritePassword)) {
			return false;
		}
		if (!StringUtils.equals(communityReadWritePassword, other.communityReadWritePassword)) {
			return false;
		}
		// Reads the fields directly rather than through getManagers, so a null list reaches the
		// comparison utility as null.
		if (!TPDCompareUtil.equalProperties(managers, other.managers))
			return false;
		return true;
	}    
}
