/*
 * Request to create an object share. The parent holds the share settings and the SSL flag, while
 * this class adds the URL path, which is null when not given.
 */
package com.zennoro.inform.data.file.op;

public class TPDCreateObjectShare extends TPDModifyObjectShare {


    private static final long serialVersionUID = 1377638952793161741L;
    
    private String urlPath = null;
    
    public TPDCreateObjectShare() {

    }

    /**
     * The URL path is the only argument kept here; the other seven go to the parent in their given
     * order.
     */
    public TPDCreateObjectShare(String fspname, String vfsname, String fstorename, String sharename, String comment, String sharedir, Boolean ssl, String urlpath) {
        super(fspname, vfsname, fstorename, sharename, comment, sharedir, ssl);
        this.urlPath = urlpath;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
    
    
}
