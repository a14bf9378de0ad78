package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;

/**
 * This is the base inventory class
 */
public abstract class TPDBaseInventory extends TPDMfgObject {
    
    /**
     * Bump this only when a serialized form stops matching, since every inventory subclass keeps
     * its own value of 1L.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The specific inventory type of this object
     */
    private TPDInventoryType type;

    /**
     * The serial number of the array that this inventory belongs to, may be null
     */
    private String arraySerial = null;
    
    /**
     * The array name, may be null
     */
    private String arrayName = null;
    
    /**
     * Internal protected constructor, sub classes should only over ride this
     * @param type The desired type
     */
    protected TPDBaseInventory(TPDInventoryType type) {
        // The UID and parent UID are left to the no-argument superclass constructor here.
        this.type = type;
    }

    /**
     * Internal protected constructor, sub classes should only over ride this
     * @param type The desired type
     * @param UID The associated UID
     * @param parentUID The parent's UID
     * @see com.zennoro.inform.data.base.TPDMfgObject
     */
    protected TPDBaseInventory(TPDInventoryType type, String UID, String parentUID) {
        super(UID, parentUID);
        this.type = type;
    }

    /**
     * Sets the specific type
     * @param type The desired type
     */
    public void setType(TPDInventoryType type) {
        // Nothing ties this to the concrete class, so a caller can set a type that disagrees with
        // the subclass.
        this.type = type;
    }

    /**
     * Sets the array serial
     * @param arraySerial The array serial number
     */
    public void setArraySerial(String arraySerial) {
        this.arraySerial = arraySerial;
    }
    
    /**
     * Sets the array name
     * @param arrayName The desired array name
     */
    @Override
    public void setArrayName(String arrayName) {
        // Null is allowed and is also the initial value, meaning the array is not known.
        this.arrayName = arrayName;
    }
    
    @Override
    public void setOverallState(TPDOverallState overallState) {
        // Inventory items carry no overall state, so any generic code that sets it on a base
        // object will throw here.
        throw new RuntimeException("Not Supported");
    }

    @Override
    public void setID(long id) {
        // Inventory items have no numeric ID and use UIDs instead, so this throws rather than
        // storing a value.
        throw new RuntimeException("Not Supported");
    }

    /**
     * Gives the type of this object
     * @return The associated type
     */
    public TPDInventoryType getType() {
        return type;
    }

    /**
     * Gives the array serial
     * @return The array serial number
     */
    public String getArraySerial() {
        return arraySerial;
    }
    
    /**
     * Gives the array name
     * @return The array name
     */
    @Override
    public String getArrayName() {
        return arrayName;
    }
    
    @Override
    public TPDOverallState getOverallState() {
        // This throws rather than returning null, so callers must not ask inventory items for
        // state.
        throw new RuntimeException("Not Supported");
    }

    @Override
    public long getID() {
        // This throws, so code that walks manufacturing objects by ID must skip inventory items.
        throw new RuntimeException("Not Supported");
    }

    /**
     * Gives the assembly part number, just calls the model
     * @return The part number
     */
    public String getAsmPartNumber() {
        // The assembly part number has no field of its own; it is always the model, so setting the
        // model changes both.
        return getModel();
    }


}
