/*
 * Holds inventory data for a whole node, adding only a position to the fields of
 * TPDHpSaleableBaseInventory. Both constructors tag the record with TPDInventoryType.NODE.
 */
package com.zennoro.inform.data.inventory;

public class TPDNodeInventory extends TPDHpSaleableBaseInventory {
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setPosition is called.
     */
    private long    position = -1;


    public TPDNodeInventory() {
        super(TPDInventoryType.NODE);
    }

    public TPDNodeInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE, UID, parentUID);
    }


    public void setPosition(long position) {
        this.position = position;
    }


    public long getPosition() {
        return position;
    }

}
