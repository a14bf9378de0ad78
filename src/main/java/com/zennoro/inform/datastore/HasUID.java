package com.zennoro.inform.datastore;

/**
 * An object kept in the datastore under its unique id.
 */
public interface HasUID {
    /**
     * Used as the key in the datastore, so it must stay the same while the object is stored.
     */
    String getUID();
}
