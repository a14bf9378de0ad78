package com.zennoro.inform.data.inventory;

import com.zennoro.inform.util.TPDI18N;

/**
 * This enumeration lists the types of inventory, such as node, cage, etc. It is useful to know the
 * type, so subclasses do not have to be cast over
 */
public enum TPDInventoryType {
    /**
     * Cage inventory
     */
    CAGE,
    /**
     * Cage IF card inventory
     */
    CAGE_CARD,
    /**
     * Cage magazine inventory
     */
    CAGE_MAG,
    /**
     * Cage power supply inventory
     */
    CAGE_PS,
    /**
     * Cage SFP inventory
     */
    CAGE_SFP,

    /**
     * Node inventory
     */
    NODE,
    /**
     * Node CPU inventory
     */
    NODE_CPU,
    /**
     * Node memory DIMM inventory
     */
    NODE_MEM,
    /**
     * Node internal disk inventory
     */
    NODE_INTERNAL_DRIVE,

    /**
     * Node PCI card inventory
     */
    NODE_PCI,
    /**
     * Node power supply inventory
     */
    NODE_PS,
    /**
     * Node battery inventory
     */
    NODE_BATTERY,
    /**
     * Node SFP inventory
     */
    NODE_SFP,
    
    /**
     * System disk inventory
     */
    SYS_DISK,
    
    /**
     * Type that encompasses all sub types
     */
    ALL;

    /**
     * This is the to string method that queries the API translation file for a more descriptive 
     * name for the type
     */
    @Override
    public String toString() {
        // look up the I18N string from the file with key:
        // <ClassName>.<enumName>
        String key = this.getClass().getSimpleName() + "." + super.toString();
        // The key is built from the constant name, for example "TPDInventoryType.CAGE_PS", so
        // renaming a constant breaks its lookup. Use name() rather than toString() to get the raw
        // identifier.
        return TPDI18N.getString("API", key);
    }
}
