/*
 * Request to create an SMB share. The names, directory, client and permission lists, cache mode
 * and ca flag go to the parent modify request, and this class adds only createDir. The two
 * constructors differ only in whether a list of audit operations is passed up.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDSmbCache;
import com.zennoro.inform.data.file.TPDSmbPermit;

import java.util.List;

public class TPDCreateSmbShare extends TPDModifySmbShare {


    private static final long serialVersionUID = 8263899891896626014L;

    private Boolean createDir = null;
    
    public TPDCreateSmbShare() {

    }
    
    /**
     * Uses the parent's thirteen-argument constructor, so the audit setting is whatever that
     * constructor leaves.
     */
    public TPDCreateSmbShare(String sharename, String fspname, String vfsname, String fstorename, String sharedir, String comment,
            Boolean accessBasedEnumeration, List<String> allowClients, List<String> denyClients, List<TPDSmbPermit> allowPerms, List<TPDSmbPermit> denyPerms, 
            TPDSmbCache cache, Boolean ca, Boolean createdir) {
        super(sharename, fspname, vfsname, fstorename, sharedir, comment, accessBasedEnumeration, allowClients, denyClients, allowPerms, denyPerms, cache, ca);
        this.createDir = createdir;
    }

    /**
     * Matches the other constructor but forwards auditOperations to the parent as a fourteenth
     * argument.
     */
    public TPDCreateSmbShare(String sharename, String fspname, String vfsname, String fstorename, String sharedir, String comment,
            Boolean accessBasedEnumeration, List<String> allowClients, List<String> denyClients, List<TPDSmbPermit> allowPerms, List<TPDSmbPermit> denyPerms, 
            TPDSmbCache cache, Boolean ca, Boolean createdir, List<String> auditOperations) {
        super(sharename, fspname, vfsname, fstorename, sharedir, comment, accessBasedEnumeration, allowClients, denyClients, allowPerms, denyPerms, cache, ca,
                auditOperations);
        this.createDir = createdir;
    }

    public Boolean getCreateDir() {
        return createDir;
    }

    public void setCreateDir(Boolean createDir) {
        this.createDir = createDir;
    }
}
