package com.zennoro.inform.data.inventory;

/**
 * This class represents the cage's power supply information
 */
public class TPDCagePsInventory extends TPDHpSaleableCageCompInventory {

    
    private static final long serialVersionUID = 1L;

    /**
     * The position of the PS
     */
    private long position = -1;

    /**
     * Default constructor
     */
    public TPDCagePsInventory() {
        // Every instance made here reports CAGE_PS as its type.
        super(TPDInventoryType.CAGE_PS);
    }

    /**
     * Constructor
     * @param UID The UID for this inventory
     * @param parentUID The cage's unique ID
     */
    public TPDCagePsInventory(String UID, String parentUID) {
        // The parent UID is the cage's UID.
        super(TPDInventoryType.CAGE_PS, UID, parentUID);
    }

    /**
     * Sets the position of the power supply
     * @param position The desired position of the power supply
     */
    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Gives the power supplies position
     * @return The desired position of the power supply
     */
    public long getPosition() {
        return position;
    }

}
