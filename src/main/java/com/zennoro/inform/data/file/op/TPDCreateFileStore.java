/*
 * Request to create a file store that adds no fields of its own. Every setting, including security
 * mode and error suppression, lives in the modify request it extends, and this class only supplies
 * matching constructors.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDFileStoreSecurityMode;

public class TPDCreateFileStore extends TPDModifyFileStore implements Cloneable {

    private static final long serialVersionUID = -8594950401566335570L;
    
    public TPDCreateFileStore(String name, String fspname, String vfsname, String comment, Boolean secopsuppresserrors, TPDFileStoreSecurityMode secmode) {
        super(name, fspname, vfsname, comment, secopsuppresserrors, secmode);
    }
    
    /**
     * Leaves the security settings to whatever the four-argument parent constructor sets.
     */
    public TPDCreateFileStore(String name, String fspname, String vfsname, String comment) {
        super(name, fspname, vfsname, comment);
    }
    
    public TPDCreateFileStore() {

    }
    
}
