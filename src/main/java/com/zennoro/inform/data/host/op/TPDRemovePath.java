/*
 * Carries the arguments for removing one path from a named host: the path, iSCSI and force flags,
 * and optional port strings. Ports work as in TPDAddPath: each non-null TPDLpid appends its
 * toString form, and getPorts joins them with commas, or returns null when none were added.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDRemovePath extends TPDBaseOp {

    private static final long serialVersionUID = 4766143249848950425L;

    /**
     * A single path, stored as given with no deduplication, unlike the array in TPDAddPath.
     */
    private String path = null;
    private boolean iscsi = false;
    private boolean force = false;
    private List<String> ports = null;

    public TPDRemovePath(String name, String path, boolean iscsi, boolean force) {
        this(name, path, iscsi, force, null);
    }

    public TPDRemovePath(String name, String path, boolean iscsi, boolean force, TPDLpid port) {
        super(name);
        this.path = path;
        this.iscsi = iscsi;
        this.force = force;

        if (port != null) {
            if (this.ports == null) {
                this.ports = new ArrayList<String>();
            }
            this.ports.add(port.toString());
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIscsi(boolean iscsi) {
        this.iscsi = iscsi;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setPort(TPDLpid port) {

        if (port != null) {
            if (this.ports == null) {
                this.ports = new ArrayList<String>();
            }
            this.ports.add(port.toString());

        }
    }

    /**
     * Null for a null or empty list; otherwise an out-of-range index throws from List.get.
     */
    public String getPort(int index) {
        return (ports != null && !ports.isEmpty()) ? ports.get(index) : null;
    }

    public String getPath() {
        return path;
    }

    public boolean isIscsi() {
        return iscsi;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Replaces the list by reference; a later setPort appends into the caller's list.
     */
    public void setPorts(List<String> ports) {
        this.ports = ports;
    }

    /**
     * An empty, non-null list yields "" rather than null.
     */
    public String getPorts() {

        if (ports == null) {
            return null;
        }
        return StringUtils.join(ports, ",");

    }
}
