package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.cage.TPDCageType;

/**
 * This is the base cage component inventory class
 */
public abstract class TPDCageCompInventory extends TPDBaseInventory {

    
    /**
     * A serialized form must keep this in step with the fields below.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The associated cage type
     * @see com.zennoro.inform.data.cage.TPDCageType
     */
    private TPDCageType cageType = TPDCageType.UNKNOWN;
    
    /**
     * The cage position
     */
    private long cagePosition = -1;

    /**
     * The name of the cage
     */
    private String cageName = null;
    
    /**
     * The version of the FW currently active
     */
    private String fwVersion = null;
    
    /**
     * Internal protected constructor, sub classes should only need over ride this
     * @param type The type
     */
    protected TPDCageCompInventory(TPDInventoryType type) {
        // The cage fields keep their "unknown" defaults until their setters are called.
        super(type);
    }
    
    /**
     * Public constructor
     * @param type The type
     * @param UID The associated UID
     * @param parentUID The parent UID if this class has a parent
     */
    public TPDCageCompInventory(TPDInventoryType type, String UID, String parentUID){
        // This is public although the class is abstract, so it can only run through a subclass.
        super(type, UID, parentUID);
    }

    /**
     * Sets the cage type
     * @param cageType The desired cage type
     */
    public void setCageType(TPDCageType cageType) {
        this.cageType = cageType;
    }

    /**
     * Sets the cage position
     * @param cagePosition The desired cage
     */
    public void setCagePosition(long cagePosition) {
        this.cagePosition = cagePosition;
    }

    /**
     * Sets the name for the cage
     * @param cageName The name to be set
     */
    public void setCageName(String cageName) {
        // Null is allowed and is the initial value, meaning no name is known.
        this.cageName = cageName;
    }

    /**
     * Sets the active FW version
     * @param fwVersion The desired active FW version
     */
    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * Gives the cage type
     * @return The desired cage type
     */
    public TPDCageType getCageType() {
        return cageType;
    }

    /**
     * Gives the cage position
     * @return The desired cage position
     */
    public long getCagePosition() {
        return cagePosition;
    }

    /**
     * Gives the cage name
     * @return The cage name
     */
    public String getCageName() {
        return cageName;
    }

    /**
     * Gives the active FW version
     * @return The active FW version
     */
    public String getFWVersion() {
        return fwVersion;
    }
}
