package com.zennoro.inform.data.inventory;

/**
 * This class represents cage IF card inventory info
 */


public class TPDCageIFCardInventory extends TPDHpSaleableCageCompInventory {

    
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public TPDCageIFCardInventory() {
        // The type is fixed to CAGE_CARD, so every instance made here reports that type unless
        // setType changes it.
        super(TPDInventoryType.CAGE_CARD);
    }

    /**
     * Constructor
     * @param UID The UID for this inventory
     * @param parentUID The cage's UID
     */
    public TPDCageIFCardInventory(String UID, String parentUID) {
        // The parent UID is the cage's UID.
        super(TPDInventoryType.CAGE_CARD, UID, parentUID);
    }

}
