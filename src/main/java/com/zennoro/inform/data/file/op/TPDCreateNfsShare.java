/*
 * Request to create an NFS share. All share settings go to the parent modify request, and this
 * class adds only createDir, a boxed flag left null when not given.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDNfsOptions;

import java.util.List;

public class TPDCreateNfsShare extends TPDModifyNfsShare {

    private static final long serialVersionUID = -2666788183242637643L;
    
    private Boolean createDir = null;
    
    public TPDCreateNfsShare() {

    }

    /**
     * The share name comes first here, before the pool, server and store names, unlike the FTP and
     * object share constructors.
     */
    public TPDCreateNfsShare(String sharename, String fspname, String vfsname, String fstorename, String sharedir, String comment, TPDNfsOptions options, List<String> clients, Boolean createdir) {
        super(sharename, fspname, vfsname, fstorename, sharedir, comment, options, clients);
        this.createDir = createdir;
    }

    public Boolean getCreateDir() {
        return createDir;
    }

    public void setCreateDir(Boolean createDir) {
        this.createDir = createDir;
    }
    
    
    
}
