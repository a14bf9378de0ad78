/*
 * Carries a change to a file-system user: the user name goes to TPDBaseOp, while password, enabled
 * flag, default group and extra groups are held here, each null when not set.
 * getOtherGroupsAsString flattens the group list for callers that need one comma-separated value.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDModifyFsUser extends TPDBaseOp {

    private static final long serialVersionUID = -9213811261900569066L;

    private Boolean enabled = null;
    private String defaultGroup = null;
    private List<String> otherGroups = null;
    private String password = null;

    public TPDModifyFsUser() {

    }

    /**
     * username is only passed to the parent and no copy is kept here. The group list is stored by
     * reference, so later changes to the caller's list show up here.
     */
    public TPDModifyFsUser(String username, String password, Boolean enabled, String defaultGroup,
            List<String> otherGroups) {
        super(username);
        this.password = password;
        this.enabled = enabled;
        this.defaultGroup = defaultGroup;
        this.otherGroups = otherGroups;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

    public void setDefaultGroup(String defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public List<String> getOtherGroups() {
        return otherGroups;
    }

    /**
     * Joins entries with commas and no spaces, e.g. ["a","b"] gives "a,b"; a null list gives null
     * and an empty list gives an empty string.
     */
    public String getOtherGroupsAsString() {
        if (otherGroups == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (String group : getOtherGroups()) {
            if (s.length() != 0) {
                s.append(",");
            }
            s.append(group);
        }
        return s.toString();
    }

    /**
     * Stores the given reference as is; null makes getOtherGroupsAsString return null.
     */
    public void setOtherGroups(List<String> othergroups) {
        this.otherGroups = othergroups;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

}
