/*
 * Describes a change to an FTP share: the share identity, comment and directory go through
 * TPDSetFileShare's setters, and this class adds a share IP, an SSL flag and an FTP options object
 * that getOptionsAsString renders as text.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDFtpOptions;

public class TPDModifyFtpShare extends TPDSetFileShare {

    private static final long serialVersionUID = -1L;

    /**
     * Null until set; no format check is made on the address text.
     */
    private String shareIp = null;
    private Boolean ssl = null;
    private TPDFtpOptions options = null;

    public TPDModifyFtpShare() {
        super();
    }

    /**
     * Argument order starts with fspname, unlike TPDModifyNfsShare which starts with sharename;
     * the share name is passed both to the parent constructor and to setShareName.
     */
    public TPDModifyFtpShare(String fspname, String vfsname, String fstorename, String sharename,
            String comment, String sharedir, String shareip, Boolean ssl, TPDFtpOptions options) {
        super(sharename);
        this.setShareName(sharename);
        this.setFspName(fspname);
        this.setVfsName(vfsname);
        this.setFstoreName(fstorename);
        this.setComment(comment);
        this.setShareDir(sharedir);
        this.shareIp = shareip;
        this.ssl = ssl;
        this.options = options;
    }

    public Boolean getSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

    public String getShareIp() {
        return shareIp;
    }

    public void setShareIp(String shareIp) {
        this.shareIp = shareIp;
    }

    public void setOptions(TPDFtpOptions options) {
        this.options = options;
    }

    public TPDFtpOptions getOptions() {
        return options;
    }

    /**
     * Null if no options were set (the option is then left out).
     */
    public String getOptionsAsString() {
        return options == null ? null : options.getOptions();
    }

}
