/*
 * Base for managers that work out which storage array a component belongs to, using the data store
 * and API adapter singletons fetched in the constructor. Every lookup scans all TPDStorageArray
 * objects held in the store.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;

public abstract class TPDBaseManager {
    protected TPDDataStoreInterface dataStore = null;
    protected TPDApiAdapter         apiAdapter = null;

    protected TPDBaseManager() {
        this.dataStore  = TPDDataStore.getInstance();
        this.apiAdapter = TPDApiAdapter.getInstance();
    }

    public TPDStorageArray findArray(TPDBaseObject component) {
        return findArray(component.getUID());
    }

    /**
     * Returns the first array whose isPartOf accepts the UID, or null when none does; unlike
     * findArrayUID, the array's own UID is not compared directly.
     */
    public TPDStorageArray findArray(String uid) {
        IList<TPDStorageArray> all = dataStore.get(TPDStorageArray.class);
        for (TPDStorageArray array : all) {
            if(array.isPartOf(uid)) {
                return array;
            }
        }
        return null;
    }

    /**
     * Null input yields null; otherwise the store is queried by the component's parent UID.
     */
    public TPDBaseObject getStorageArray(TPDBaseObject component) {
        if(component == null) {
            return null;
        }
        return this.dataStore.get(component.getParentUID());
    }

    protected <T extends TPDBaseObject> String findArrayUID(T component) {
        return findArrayUID(component.getUID()); 
    }

    /**
     * An exact UID match is tested before isPartOf, so passing an array's own UID returns it;
     * returns null when no array matches.
     */
    protected String findArrayUID(String uid) {
        IList<TPDStorageArray> all = this.dataStore.get(TPDStorageArray.class);
        for (TPDStorageArray array : all) {
           if(array.getUID().equals(uid)) {
               return array.getUID();
           }
           else if(array.isPartOf(uid)) {
               return array.getUID();
           }
        }
        return null;
    }


}
