/*
 * Holds inventory data for one PCI card of a node: its card type, revision, firmware version and
 * maximum port speed. The two typed values are held as TPDXlatType, and every value is stored and
 * returned as given.
 */
package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDXlatType;

public class TPDNodePCICardInventory extends TPDNodeCompInventory {
    private static final long serialVersionUID = 1L;

    /**
     * All four fields start null, so each getter returns null until its setter is called.
     */
    private TPDXlatType pciType       = null;
    private String      revision      = null;
    private String      fwVersion     = null;
    private TPDXlatType portsMaxSpeed = null;


    /**
     * Both constructors pass TPDInventoryType.NODE_PCI to the superclass; the second also hands
     * over the card's UID and its parent's UID.
     */
    public TPDNodePCICardInventory() {
        super(TPDInventoryType.NODE_PCI);
    }

    public TPDNodePCICardInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_PCI, UID, parentUID);
    }

    public void setPCIType(TPDXlatType pciType) {
        this.pciType = pciType;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setPortsMaxSpeed(TPDXlatType portsMaxSpeed) {
        this.portsMaxSpeed = portsMaxSpeed;
    }


    public TPDXlatType getPCIType() {
        return pciType;
    }

    public String getRevision() {
        return revision;
    }

    public String getFWVersion() {
        return fwVersion;
    }

    public TPDXlatType getPortsMaxSpeed() {
        return portsMaxSpeed;
    }

}
