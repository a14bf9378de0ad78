/*
 * Declares inventory lookups that return base objects of one inventory type, either across all
 * arrays or narrowed to one storage array, plus a single-object lookup by UID.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.inventory.TPDInventoryType;

import java.util.List;

public interface TPDInventoryManagerIfc {

    List<TPDBaseObject> getInventory(TPDInventoryType _type) throws TPDException;

    List<TPDBaseObject> getInventory(TPDInventoryType _type, TPDStorageArray _storageArray) throws TPDException;

    /**
     * Looks up a single inventory object by UID.
     */
    TPDBaseObject getObject(String UID) throws TPDException;

}
