/*
 * Request to snapshot a file store named by its pool, virtual file server and store names, with a
 * tag and a retain count. It extends the base op directly rather than a modify request. All five
 * values stay null when the no-argument constructor is used and their setters are not called.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDCreateFsSnap extends TPDBaseOp {

    private static final long serialVersionUID = -4591154131312557057L;

    private Long retainCnt = null;
    private String fspName = null;
    private String vfsName = null;
    private String fstoreName = null;
    private String tag = null;
    
    /**
     * The arguments map one to one onto the fields, and none is checked here.
     */
    public TPDCreateFsSnap(Long retainCnt, String fspname, String vfsname, String fstoreName, String tag) {
        this.retainCnt = retainCnt;
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.fstoreName = fstoreName;
        this.tag = tag;
    }
    
    public TPDCreateFsSnap() {

    }
    

    public Long getRetainCnt() {
        return retainCnt;
    }

    public void setRetainCnt(Long retainCnt) {
        this.retainCnt = retainCnt;
    }

    public String getFspName() {
        return fspName;
    }

    public void setFspName(String fspName) {
        this.fspName = fspName;
    }

    public String getVfsName() {
        return vfsName;
    }

    public void setVfsName(String vfsName) {
        this.vfsName = vfsName;
    }

    public String getFstoreName() {
        return fstoreName;
    }

    public void setFstoreName(String fstoreName) {
        this.fstoreName = fstoreName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    
}
