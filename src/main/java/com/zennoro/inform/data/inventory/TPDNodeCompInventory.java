package com.zennoro.inform.data.inventory;

/**
 * This is the base Node class, it allows to set the inventories associated node position
 * 
 * @see com.zennoro.inform.data.inventory.TPDBaseInventory
 */
public abstract class TPDNodeCompInventory extends TPDBaseInventory {

    
    /**
     * Serialization includes the node position below.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The position number of the node
     */
    private long nodePosition = -1;
    
    /**
     * Protected internal constructor, sub classes will need to over ride this
     * @param type The type to set
     */
    protected TPDNodeCompInventory(TPDInventoryType type) {
        super(type);
    }
    
    /**
     * Protected constructor, sub classes will need to over ride this to include the UIDs
     * @param type The type to set
     * @param UID The UID to use
     * @param parentUID The the UID of the parent of the associated inventory
     */
    protected TPDNodeCompInventory(TPDInventoryType type,
            String UID,  String parentUID) {
        // Subclasses pass their fixed type constant here.
        super(type, UID, parentUID);
    }
    
    /**
     * Sets the position number of the node
     * @param nodePosition The position of the node
     */
    public void setNodePosition(long nodePosition){
        // Negative values are not rejected, and -1 stays the "unknown" marker.
        this.nodePosition = nodePosition;
    }
    
    /**
     * Gives the position number of the node
     * @return The position of the node
     */
    public long getNodePosition(){
        return this.nodePosition;
    }
    
}
