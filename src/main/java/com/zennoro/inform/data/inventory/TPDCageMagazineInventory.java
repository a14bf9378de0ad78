package com.zennoro.inform.data.inventory;

/**
 * Represents the cage magazine inventory attributes
 */

public class TPDCageMagazineInventory extends TPDCageCompInventory {


    /**
     * Only the type constant sets a magazine apart from other cage components; it has no HP serial
     * numbers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public TPDCageMagazineInventory() {
        super(TPDInventoryType.CAGE_MAG);
    }

    /**
     * Constructor
     * @param UID The UID associated with this inventory item
     * @param parentUID The parents UID (Cage's UID is it's parent UID)
     */
    public TPDCageMagazineInventory(String UID, String parentUID) {
        // The parent UID is the owning cage's UID.
        super(TPDInventoryType.CAGE_MAG, UID, parentUID);
    }

}
