/*
 * Holds inventory data for one node power supply, adding a position to the fields of
 * TPDHpSaleableNodeCompInventory. The constructors tag the record as NODE_PS.
 */
package com.zennoro.inform.data.inventory;

public class TPDNodePsInventory extends TPDHpSaleableNodeCompInventory {
    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setPosition is called.
     */
    private long    position = -1;


    public TPDNodePsInventory() {
        super(TPDInventoryType.NODE_PS);
    }

    public TPDNodePsInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_PS, UID, parentUID);
    }


    public void setPosition(long position) {
        this.position = position;
    }


    public long getPosition() {
        return position;
    }

}
