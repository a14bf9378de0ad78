package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDCalendar;

import java.util.Calendar;

/**
 * Battery inventory
 */
public class TPDNodeBatteryInventory extends TPDHpSaleableNodeCompInventory {


    private static final long serialVersionUID = 1L;

    /**
     * The position of this battery as a number
     */
    private long position = -1;
    
    /**
     * The power supply position that this battery is associated with
     */
    private long psPosition = -1;
    
    /**
     * The expiration date
     */
    private TPDCalendar expDate = null;
    
    /**
     * Default constructor
     */
    public TPDNodeBatteryInventory() {
        // Every instance made here reports NODE_BATTERY as its type.
        super(TPDInventoryType.NODE_BATTERY);
    }

    /**
     * Constructor
     * @param UID The UID of this inventory
     * @param parentUID The parent's UID (Node inventory)
     */
    public TPDNodeBatteryInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_BATTERY, UID, parentUID);
    }

    /**
     * Sets the battery position number
     * @param position The position of the battery number
     */
    public void setPosition(long position) {
        this.position = position;
    }
    
    /**
     * Sets the Power Supply position that this battery is associated with
     * @param psPosition The desired Power Supply position
     */
    public void setPSPosition(long psPosition){
        this.psPosition = psPosition;
    }

    /**
     * Sets the expiration date
     * @param expDate the expiration date
     */
    public void setExpDate(Calendar expDate) {
        // This is converted on the way in, so later changes to the caller's Calendar do not reach
        // the stored value, provided create builds a new object.
        this.expDate = TPDCalendar.create(expDate);
    }

    /**
     * Gives the battery position number
     * @return The battery position number
     */
    public long getPosition() {
        return position;
    }
    
    /**
     * Gets the power supply position that this battery is associated with
     * @return The power supply position
     */
    public long getPSPosition() {
        return psPosition;
    }

    /**
     * Gets the expiration date
     * @return The expiration date
     */
    public Calendar getExpDate() {
        // This is converted on the way out; a null stored date goes straight to toCalendar.
        return TPDCalendar.toCalendar(expDate);
    }

}
