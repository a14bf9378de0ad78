/*
 * Holds inventory data for one SFP module of a node. It adds only a speed, stored as a long that
 * stays -1 until setSpeed is called.
 */
package com.zennoro.inform.data.inventory;

public class TPDNodeSfpInventory extends TPDNodeCompInventory {
    private static final long serialVersionUID = 1L;

    private long    speed = -1;


    public TPDNodeSfpInventory() {
        super(TPDInventoryType.NODE_SFP);
    }

    public TPDNodeSfpInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_SFP, UID, parentUID);
    }


    public void setSpeed(long speed) {
        this.speed = speed;
    }


    public long getSpeed() {
        return speed;
    }

}
