/*
 * Describes a change to an object share: the share fields go through TPDSetFileShare's setters,
 * and only an SSL flag is added here.
 */
package com.zennoro.inform.data.file.op;

public class TPDModifyObjectShare extends TPDSetFileShare {

    private static final long serialVersionUID = 4230028146521776084L;
    private Boolean ssl = null;

    public TPDModifyObjectShare() {
        super();
    }

    /**
     * Same argument order as TPDModifyFtpShare without the IP and options; ssl may be null to
     * leave the flag unset.
     */
    public TPDModifyObjectShare(String fspname, String vfsname, String fstorename,
            String sharename, String comment, String sharedir, Boolean ssl) {
        super(sharename);
        this.setShareName(sharename);
        this.setFspName(fspname);
        this.setVfsName(vfsname);
        this.setFstoreName(fstorename);
        this.setComment(comment);
        this.setShareDir(sharedir);
        this.ssl = ssl;
    }

    public Boolean getSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

}
