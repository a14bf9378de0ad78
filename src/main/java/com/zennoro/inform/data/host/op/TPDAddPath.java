/*
 * Carries the arguments for adding paths to a named host: path names, iSCSI and force flags, and
 * optional port strings. Ports accumulate: each non-null TPDLpid given to the constructor or to
 * setPort appends its toString form. getPorts joins them with commas, or returns null when none
 * were added.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDAddPath extends TPDBaseOp {

    private static final long serialVersionUID = -3286598511123531384L;

    private String[] paths = null;
    private boolean iscsi = false;
    private boolean force = false;
    private List<String> ports = null;

    public TPDAddPath(String name, String[] paths, boolean iscsi, boolean force) {
        this(name, paths, iscsi, force, null);
    }

    public TPDAddPath(String name, String[] paths, boolean iscsi, boolean force, TPDLpid port) {
        super(name);
        setPaths(paths);
        this.iscsi = iscsi;
        this.force = force;

        if (port != null) {
            if (this.ports == null) {
                this.ports = new ArrayList<String>();
            }
            this.ports.add(port.toString());

        }
    }

    /**
     * Both the constructor and this setter pass the paths through removeDuplicates, so the stored
     * array never keeps a value the helper treats as repeated.
     */
    public void setPaths(String[] paths) {
        this.paths = TPDCollectionUtil.removeDuplicates(paths);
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
     * Returns null when the list is null or empty. Otherwise the index goes straight to List.get,
     * so an index out of range throws rather than returning null.
     */
    public String getPort(int index) {
        return (ports != null && !ports.isEmpty()) ? ports.get(index) : null;
    }

    public String[] getPaths() {
        return paths;

    }

    public boolean isIscsi() {
        return iscsi;

    }

    public boolean isForce() {
        return force;
    }

    /**
     * Replaces the whole list, dropping ports added earlier. The list is kept by reference, so a
     * later setPort appends into the caller's list.
     */
    public void setPorts(List<String> ports) {
        this.ports = ports;
    }

    /**
     * For example, ports ["a","b"] give "a,b"; an empty, non-null list gives "" rather than null.
     */
    public String getPorts() {

        if (ports == null) {
            return null;
        }
        return StringUtils.join(ports, ",");

    }
}
