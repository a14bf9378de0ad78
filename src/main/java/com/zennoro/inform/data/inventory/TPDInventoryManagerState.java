package com.zennoro.inform.data.inventory;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * This class is used as a wrapper class to save the inventory manager state
 * for a storage system.
 */
public class TPDInventoryManagerState {

    /**
     * This may be null when the default constructor is used.
     */
    private String                                             UID        = null;
    /**
     * The map is synchronized. The inner Hashtable and Vector values are each synchronized on
     * their own, but changing them together is not atomic.
     */
    private Map<String, Hashtable<Integer, Vector<String>>> arrayInvMap = Collections.synchronizedMap(new Hashtable<String, Hashtable<Integer, Vector<String>>>());

    /**
     * Default constructor
     */
    public TPDInventoryManagerState(){
    
    }

    /**
     * This constructor creates a new inventory manager state with the given storage system
     * UID as the owner of the arrayInvMap
     * @param UID The storage system's UID
     */
    
    public TPDInventoryManagerState(String UID){
        this.UID = UID;
    }
    
    /**
     * This sets the unique id for this TPDInventoryManagerState object
     * @param UID The UID to set
     */
    public void setUID(String UID) {
        this.UID = UID;
    }

    /**
     * Sets the inventory manager's array inventory map
     * @param arrayInvMap The map of hashtables
     */
    public void setArrayInvMap(Map<String, Hashtable<Integer, Vector<String>>> arrayInvMap) {
        // This replaces the synchronized map with whatever the caller passes, so thread safety
        // then depends on the caller's map.
        this.arrayInvMap = arrayInvMap;
    }
    
    /**
     * Sets or replaces an entry in the inventory manager's map by the UID
     * @param UID The UID that owns this element
     * @param element The type-element hashtable
     */
    public void addToArrayInvMap(String UID, Hashtable<Integer,Vector<String>> element){
        // A Hashtable under the synchronized wrapper, so null keys or values throw
        // NullPointerException.
        this.arrayInvMap.put(UID, element);
    }

    /**
     * Gives the state's unique ID
     * @return The UID associated with this entity
     */
    public String getUID() {
        return this.UID;
    }
    
    /**
     * Gets the inventory manager's array inventory map
     * @return The inventory manager's array inventory map
     */
    public Map<?, ?> getArrayInvMap() {
        // This hands back the live map, not a copy, so changes made by callers show up here.
        return this.arrayInvMap;
    }
    
    /**
     * Gets the type-element hashtable of this inventory manager depending on the UID of the storage system
     * @param UID The storage system's UID
     * @return The hashtable of the elements by type or null if it does not exist
     */
    public Hashtable<Integer, Vector<String>> getFromArrayInvMap(String UID){
        // This returns null when no entry exists; a null UID throws NullPointerException.
        return this.arrayInvMap.get(UID);
    }
    
    /**
     * Deletes a storage system from the array inventory map
     * @param UID The UID of the storage system to delete
     * @return The removed type-element hashtable, may be null if it did not exist
     */
    public Hashtable<Integer, Vector<String>> delFromArrayInvMap(String UID) {
        // Removing a UID that is not present returns null and leaves the map unchanged.
        return this.arrayInvMap.remove(UID);
    }
    
}
