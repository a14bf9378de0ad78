package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.cage.TPDCageType;

import java.math.BigInteger;

/**
 * This represents the cage inventory
 */
public class TPDCageInventory extends TPDHpSaleableBaseInventory {

    /**
     * Changing the fields below breaks deserializing older streams unless this value is changed
     * too.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The cage type
     * @see com.zennoro.inform.data.cage.TPDCageType
     */
    private TPDCageType cageType = TPDCageType.UNKNOWN;

    /**
     * The cage position
     */
    private long position = -1;

    /**
     * The FW version installed
     */
    private String fwVersion = null;

    /**
     * The WWN of the node located in the storage system
     */
    private BigInteger nodeWWN = null;

    /**
     * Default constructor
     */
    public TPDCageInventory() {
        // Every instance made here reports CAGE as its type.
        super(TPDInventoryType.CAGE);
    }

    /**
     * Constructor
     * @param UID The UID for this inventory
     * @param parentUID The parent's unique ID
     */
    public TPDCageInventory(String UID, String parentUID) {
        // Both UIDs go straight to the manufacturing base object.
        super(TPDInventoryType.CAGE, UID, parentUID);
    }

    /**
     * Sets the cage type
     * @param cageType The cage type
     */
    public void setCageType(TPDCageType cageType) {
        this.cageType = cageType;
    }

    /**
     * Sets the cage position
     * @param position The desired cage position
     */
    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Sets the active FW version
     * @param fwVersion The FW version
     */
    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * Sets the node's WWN installed in the storage system
     * @param nodeWWN The node WWN
     */
    public void setNodeWWN(BigInteger nodeWWN) {
        this.nodeWWN = nodeWWN;
    }

    /**
     * Gives the cage type
     * @return The cage type
     */
    public TPDCageType getCageType() {
        return cageType;
    }

    /**
     * Gives the cage position
     * @return The cage position
     */
    public long getPosition() {
        return position;
    }

    /**
     * Gives the FW version that is installed
     * @return The FW version
     */
    public String getFWVersion() {
        return fwVersion;
    }

    /**
     * Gives the node's WWN installed into the storage system
     * @return The node's WWN
     */
    public BigInteger getNodeWWN() {
        return nodeWWN;
    }

}
