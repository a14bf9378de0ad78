/*
 * Describes a file-service install request: a list of node/slot/port strings plus optional flags,
 * a CPG name and a device type. The list-taking constructor also hands the list's toString form to
 * TPDBaseOp, and two helpers join the list with spaces or commas. The CPG name and device type are
 * normalised so that blank text is held as null.
 */
package com.zennoro.inform.data.file.op;

import com.google.common.base.Joiner;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDInstallFileService extends TPDBaseOp {

    private static final long serialVersionUID = -4290709760227902489L;

    /**
     * Boxed Booleans start as null, so each flag has three states: true, false and unset.
     */
    private Boolean noNIC = null;
    private List<String> nodeSlotPortList = null;
    private String cpgname = null;
    private String cpgDevType = null;
    private Boolean noWait = null;
    private Boolean fullProvisioning = null;
    private Boolean thinProvisioning = null;

    public TPDInstallFileService() {
    }

    /**
     * The list must be non-null: toString is called on it before it is stored, so a null list
     * throws NullPointerException. The field then holds the caller's own list reference.
     */
    public TPDInstallFileService(List<String> nodeSlotPortList) {
        super(nodeSlotPortList.toString());
        this.nodeSlotPortList = nodeSlotPortList;
    }

    public Boolean getNoNic() {
        return noNIC;
    }

    public void setNoNic(Boolean noNIC) {
        this.noNIC = noNIC;
    }

    public Boolean getNoWait() {
        return noWait;
    }

    public void setNoWait(Boolean noWait) {
        this.noWait = noWait;
    }

    public List<String> getNodeSlotPortList() {
        return nodeSlotPortList;
    }

    public void setNodeSlotPortList(List<String> nodeSlotPortList) {
        this.nodeSlotPortList = nodeSlotPortList;
    }

    /**
     * Joins the entries with single spaces, e.g. ["x","y"] becomes "x y"; Guava's Joiner throws
     * NullPointerException if the list or any entry is null, and an empty list gives an empty
     * string.
     */
    public String getNodeSlotPortListAsString() {
        return Joiner.on(" ").join(nodeSlotPortList);
    }

    /**
     * Same join with commas and no spaces: ["x","y"] becomes "x,y".
     */
    public String getNodeSlotPortListAsDelimString() {
        return Joiner.on(",").join(nodeSlotPortList);
    }

    /**
     * Writes null back to the field when the stored name is blank, so this getter can change
     * state; "  " comes back as null while " a " is returned untrimmed.
     */
    public String getCpgname() {
        if (this.cpgname != null) {
            if (this.cpgname.trim().isEmpty()) {
                this.cpgname = null;
            }
        }
        return cpgname;
    }

    /**
     * Blank or whitespace-only input is stored as null; any other text, including text with
     * leading or trailing spaces, is stored as given without trimming.
     */
    public void setCpgname(String cpgname) {
        if (cpgname != null) {
            if (cpgname.trim().isEmpty()) {
                this.cpgname = null;
            } else {
                this.cpgname = cpgname;
            }

        } else {
            this.cpgname = cpgname;
        }
    }

    /**
     * Same blank-to-null rule as getCpgname, applied to the device type.
     */
    public String getCpgDevType() {
        if (this.cpgDevType != null) {
            if (this.cpgDevType.trim().isEmpty()) {

                this.cpgDevType = null;
            }
        }
        return cpgDevType;
    }

    public void setCpgDevType(String cpgDevType) {
        if (cpgDevType != null) {

            if (cpgDevType.trim().isEmpty()) {
                this.cpgDevType = null;

            } else {
                this.cpgDevType = cpgDevType;
            }

        } else {
            this.cpgDevType = cpgDevType;
        }
    }

    public Boolean getFullProvisioning() {
        return fullProvisioning;
    }

    public void setFullProvisioning(Boolean fullProvisioning) {
        this.fullProvisioning = fullProvisioning;
    }

    public Boolean getThinProvisioning() {
        return thinProvisioning;
    }

    public void setThinProvisioning(Boolean thinProvisioning) {
        this.thinProvisioning = thinProvisioning;
    }

}
