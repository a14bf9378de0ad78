/*
 * Request to create an FTP share that adds no fields and hands every setting, including SSL and
 * the FTP options, to the modify request it extends.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDFtpOptions;

public class TPDCreateFtpShare extends TPDModifyFtpShare {

    private static final long serialVersionUID = -1L;


    public TPDCreateFtpShare() {

    }

    public TPDCreateFtpShare(String fspname, String vfsname, String fstorename, String sharename, String comment, String sharedir, String shareip, Boolean ssl, TPDFtpOptions options) {
        super(fspname, vfsname, fstorename, sharename, comment, sharedir, shareip, ssl, options);
    }
}
