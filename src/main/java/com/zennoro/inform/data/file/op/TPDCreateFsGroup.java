/*
 * Request to create a file service group. The name and member list go to the parent modify
 * request, and this class adds the numeric group ID and a relative ID, both null until given.
 */
package com.zennoro.inform.data.file.op;

import java.util.List;

public class TPDCreateFsGroup extends TPDModifyFsGroup {

    private static final long serialVersionUID = -1974489967388723035L;

    private Long groupID = null;
    private String relativeID = null;
    
    public TPDCreateFsGroup() {

    }
    
    /**
     * Only the name and user list go to the parent; the two IDs are kept here and may be null.
     */
    public TPDCreateFsGroup(String groupname, Long groupID, String relativeID, List<String> users) {
        super(groupname, users);
        this.groupID = groupID;
        this.relativeID = relativeID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }
    
    public Long getGroupID() {
        return this.groupID;
    }
    
    public void setRelativeID(String relativeID) {
        this.relativeID = relativeID;
    }
    
    public String getRelativeID() {
        return this.relativeID;
    }
    
    
}
