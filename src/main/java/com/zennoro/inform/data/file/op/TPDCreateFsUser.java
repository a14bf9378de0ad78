/*
 * Request to create a file service user. The name, password, enabled flag and group membership
 * pass to the parent modify request, and this class adds the numeric user ID and relative ID, both
 * null until set.
 */
package com.zennoro.inform.data.file.op;

import java.util.List;

public class TPDCreateFsUser extends TPDModifyFsUser {

    private static final long serialVersionUID = -7258937755121583735L;

    private Long userID = null;
    private String relativeID = null;
    
    public TPDCreateFsUser() {

    }

    /**
     * Everything except the two IDs is forwarded, with defaultGroup and otherGroups going up as
     * separate arguments.
     */
    public TPDCreateFsUser(String username, String password, Boolean enabled, Long userID, String relativeID, String defaultGroup, List<String> otherGroups) {
        super(username, password, enabled, defaultGroup, otherGroups);
        this.userID = userID;
        this.relativeID = relativeID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getUserID() {
        return this.userID;
    }
    
    public void setRelativeID(String relativeID) {
        this.relativeID = relativeID;
    }
    
    public String getRelativeID() {
        return this.relativeID;
    }
    
}
