package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * Modify request for a file system group; the group name is held by the base op.
 */
public class TPDModifyFsGroup extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private List<String> users = null;

    public TPDModifyFsGroup() {

    }

    /**
     * The list is kept as passed, not copied, so later changes by the caller show in the request.
     */
    public TPDModifyFsGroup(String groupname, List<String> users) {
        super(groupname);
        this.users = users;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

}
