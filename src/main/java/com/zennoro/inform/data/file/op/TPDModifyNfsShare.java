/*
 * Describes a change to an NFS share: identity, directory and comment go through TPDSetFileShare's
 * setters, and this class adds NFS options and a client list. The list can be set directly or from
 * comma-separated text and read back as comma-separated text, so the two string methods round-trip
 * apart from whitespace around each client.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDNfsOptions;

import java.util.ArrayList;
import java.util.List;

public class TPDModifyNfsShare extends TPDSetFileShare {

    private static final long serialVersionUID = -7304229462426471151L;

    private TPDNfsOptions options = null;
    private List<String> clients = null;

    /**
     * Unlike the FTP and object share classes, sharename comes first here. The client list is kept
     * by reference, not copied.
     */
    public TPDModifyNfsShare(String sharename, String fspname, String vfsname, String fstorename,
            String sharedir, String comment, TPDNfsOptions options, List<String> clients) {
        super(sharename);
        this.setShareName(sharename);
        this.setFspName(fspname);
        this.setVfsName(vfsname);
        this.setFstoreName(fstorename);
        this.setShareDir(sharedir);

        this.setComment(comment);
        this.options = options;
        this.clients = clients;
    }

    public TPDModifyNfsShare() {

    }

    public void setOptions(TPDNfsOptions options) {
        this.options = options;
    }

    public TPDNfsOptions getOptions() {
        return this.options;
    }

    /**
     * Null if no options were set (the option is then left out).
     */
    public String getOptionsAsString() {
        return this.options == null ? null : this.options.getOptions();
    }

    public void setClients(List<String> clients) {
        this.clients = clients;
    }

    /**
     * Splits on commas and trims each piece: "a, b" gives ["a","b"]. String.split drops trailing
     * empty pieces, so "a,b," also gives ["a","b"], while an empty string gives a one-element list
     * holding "". Null sets the list to null, not to an empty list.
     */
    public void setClientsWithString(String clients) {
        if (clients == null) {
            this.clients = null;
            return;
        }
        String[] myClients = clients.split(",");
        this.clients = new ArrayList<String>();
        for (String client : myClients) {
            this.clients.add(client.trim());
        }
    }

    public List<String> getClients() {
        return this.clients;
    }

    /**
     * Puts a comma between entries but not after the last, so ["a","b"] gives "a,b"; an empty list
     * gives "" and a null list gives null.
     */
    public String getClientsAsString() {
        if (this.clients == null) {
            return null;
        }
        StringBuilder rtnString = new StringBuilder();
        for (int i = 0; i < this.clients.size(); i++ ) {
            String client = this.clients.get(i);
            rtnString.append(client);
            if (i < this.clients.size() - 1) {
                rtnString.append(",");
            }
        }
        return rtnString.toString();
    }
}
