/*
 * Builds inventory lists of objects from the storage arrays held in the shared data store. Callers
 * either ask across every stored array or for one array, and both paths end in makeInventory,
 * which hands each concrete type to TPDInventoryUtil. getObject searches the arrays in store order
 * for a component by UID.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDInventoryManagerIfc;
import com.zennoro.inform.api.internal.util.TPDInventoryUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.inventory.TPDInventoryType;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory manager class. Implements TPDInventoryManagerIfc.
 */
public class TPDInventoryManager implements TPDInventoryManagerIfc {
    private TPDDataStoreInterface dataStore=null;
    
    
    private TPDInventoryManager() {
        dataStore=TPDDataStore.getInstance();            
    }
    
    /**
     * Results are concatenated per array in store order, so two arrays with three and two matching
     * objects give a five-element list, and no stored arrays give an empty list.
     */
    public List<TPDBaseObject> getInventory(TPDInventoryType type) {
        List<TPDBaseObject> list=new ArrayList<TPDBaseObject>();        
        IList<TPDStorageArray> objs=dataStore.get(TPDStorageArray.class);
        for (TPDBaseObject obj : objs) {
            list.addAll(makeInventory(type,(TPDStorageArray)obj));
        }
        return list;
    }
    
    public List<TPDBaseObject> getInventory(TPDInventoryType type,TPDStorageArray array) {
        return makeInventory(type,array);
    }
    
    /**
     * Returns the first match only, since later arrays are not searched once a component is found;
     * null means no stored array has the UID.
     */
    public TPDBaseObject getObject(String UID) {
        IList<TPDStorageArray> objs=dataStore.get(TPDStorageArray.class);
        for (TPDBaseObject obj : objs) {
            TPDStorageArray array=(TPDStorageArray)obj;
            TPDBaseObject comp=array.findComponent(UID);
            if (comp != null) return TPDInventoryUtil.makeInventory(array,comp);
        }
        return null;
    }
    
    private List<TPDBaseObject> makeInventory(TPDInventoryType type,TPDStorageArray array) {
        List<TPDBaseObject> list=new ArrayList<TPDBaseObject>();
        // ALL is expanded to every other enum constant and skips itself, so the util is only ever
        // given concrete types.
        if (type == TPDInventoryType.ALL) {
            for (TPDInventoryType eachType : TPDInventoryType.values()) {
                if (eachType != TPDInventoryType.ALL) list.addAll(TPDInventoryUtil.makeInventoryList(eachType,array));
            }
        } else {
            list=TPDInventoryUtil.makeInventoryList(type,array);
        }
        return list;      
    }
             
}
