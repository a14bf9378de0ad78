package com.zennoro.inform.data.inventory;

/**
 * This class represents the cage's SFP information
 */

public class TPDCageSfpInventory extends TPDCageCompInventory {

    /**
     * Unlike the IF card and power supply, this class carries no HP serial numbers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name of the port
     */
    private String portName = null;
    
    /**
     * The speed of the port
     */
    private long speed = -1;

    /**
     * Default constructor
     */
    public TPDCageSfpInventory() {
        // Every instance made here reports CAGE_SFP as its type.
        super(TPDInventoryType.CAGE_SFP);
    }

    /**
     * Constructor
     * @param UID The UID for this inventory
     * @param parentUID The cage's unique ID
     */
    public TPDCageSfpInventory(String UID, String parentUID) {
        super(TPDInventoryType.CAGE_SFP, UID, parentUID);
    }

    /**
     * Sets the name of the port
     * @param portName The name of the port
     */
    public void setPortName(String portName) {
        // Null is allowed and is the initial value.
        this.portName = portName;
    }

    /**
     * Sets the speed of the port
     * @param speed The speed of the port
     */
    public void setSpeed(long speed) {
        // Negative values are not rejected, and -1 stays the "unknown" marker.
        this.speed = speed;
    }

    /**
     * Gives the name of the port
     * @return The name of the port
     */
    public String getPortName() {
        return portName;
    }

    /**
     * Gives the speed of the port
     * @return The desired speed of the port
     */
    public long getSpeed() {
        return speed;
    }
}
