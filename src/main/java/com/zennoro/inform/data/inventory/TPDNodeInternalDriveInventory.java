/*
 * Holds inventory data for one internal drive of a node: its position, firmware version, size and
 * a drive type held as a TPDXlatType. The setters store each value and the getters return it
 * unchanged.
 */
package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDXlatType;

public class TPDNodeInternalDriveInventory extends TPDNodeCompInventory {
    private static final long serialVersionUID = 1L;

    /**
     * position and size stay -1, and fwVersion and driveType stay null, until their setters are
     * called.
     */
    private long         position  = -1;
    private String       fwVersion = null;
    private long         size      = -1;
    private TPDXlatType  driveType = null;


    public TPDNodeInternalDriveInventory() {
        super(TPDInventoryType.NODE_INTERNAL_DRIVE);
    }

    /**
     * Passes the NODE_INTERNAL_DRIVE type to the superclass together with this record's UID and
     * its parent's UID. The no-argument form passes only the type.
     */
    public TPDNodeInternalDriveInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_INTERNAL_DRIVE, UID, parentUID);
    }


    public void setPosition(long position) {
        this.position = position;
    }

    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDriveType(TPDXlatType driveType) {
        this.driveType = driveType;
    }


    public long getPosition() {
        return position;
    }

    public String getFWVersion() {
        return fwVersion;
    }

    public long getSize() {
        return size;
    }

    public TPDXlatType getDriveType() {
        return driveType;
    }

}
