/*
 * Describes a change to a file store: it names the store through fspName, vfsName and fstoreName,
 * and carries an optional comment, an error-suppression flag and a security mode. Three
 * constructors fill progressively fewer fields; each passes the store name to TPDBaseOp as well as
 * keeping its own copy. getSecModeAsString turns the security mode enum into lower-case text.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.file.TPDFileStoreSecurityMode;

public class TPDModifyFileStore extends TPDBaseOp {

    private static final long serialVersionUID = -5968841910164072L;

    private String comment = null;

    private String fspName = null;
    private String vfsName = null;
    private String fstoreName = null;

    private Boolean secopSuppressErrors = null;
    private TPDFileStoreSecurityMode secMode = null;

    /**
     * Fullest form; arguments run store, fsp, vfs, comment, flag, mode, and the four leading
     * Strings can be swapped without a compile error.
     */
    public TPDModifyFileStore(String fstorename, String fspname, String vfsname, String comment,
            Boolean secopsuppresserrors, TPDFileStoreSecurityMode secmode) {
        super(fstorename);
        this.fstoreName = fstorename;
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.comment = comment;
        this.secopSuppressErrors = secopsuppresserrors;
        this.secMode = secmode;
    }

    /**
     * Leaves secMode null, so getSecModeAsString returns null for objects built this way.
     */
    public TPDModifyFileStore(String fstorename, String fspname, String vfsname, String comment,
            Boolean secopsuppresserrors) {
        super(fstorename);
        this.fstoreName = fstorename;
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.comment = comment;
        this.secopSuppressErrors = secopsuppresserrors;

    }

    /**
     * Leaves both the error-suppression flag and the security mode null.
     */
    public TPDModifyFileStore(String fstorename, String fspname, String vfsname, String comment) {
        super(fstorename);
        this.fstoreName = fstorename;
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.comment = comment;
    }

    /**
     * Runs TPDBaseOp's no-argument constructor, so no name reaches the parent.
     */
    public TPDModifyFileStore() {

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

    /**
     * Updates only this class's field; the name given to TPDBaseOp at construction is not touched.
     */
    public void setFstoreName(String fstorename) {
        this.fstoreName = fstorename;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getSecopSuppressErrors() {
        return secopSuppressErrors;
    }

    public void setSecopSuppressErrors(Boolean secopSuppressErrors) {
        this.secopSuppressErrors = secopSuppressErrors;
    }

    public TPDFileStoreSecurityMode getSecMode() {
        return secMode;
    }

    /**
     * Returns the enum's toString text lower-cased with the default locale, e.g. a toString of
     * "ABC" gives "abc"; a null mode gives null.
     */
    public String getSecModeAsString() {
        if (secMode == null) {
            return null;
        } else {
            return secMode.toString().toLowerCase();
        }
    }

    public void setSecMode(TPDFileStoreSecurityMode secMode) {
        this.secMode = secMode;
    }

}
