/*
 * Singleton access point for TPDArrayIdentifiersImpl records, looked up by array UID. Lookups read
 * the TPDCommDataStore given to setDataStore, so that must be set before any get call. Writes are
 * built from a builder and go to TPDDataStore.getInstance().
 */
package com.zennoro.inform.comm.tcl;

import com.google.common.base.Preconditions;
import com.zennoro.inform.comm.TPDCommDataStore;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;

/**
 * This is the main entry point into the DataStore for all TPDArrayIdentifiers (immutable) objects
 */
public enum TPDArrayIdentifiers {

    INSTANCE; // Singleton pattern

    /**
     * Stays null until setDataStore is called; get(String) dereferences it without a check.
     */
    private TPDCommDataStore dataStore;

    public void setDataStore(TPDCommDataStore dataStore) {
        this.dataStore = dataStore;
    }

    public TPDCommDataStore getDataStore() {
        return dataStore;
    }

    public TPDArrayIdentifiersImpl get(TPDCommInfo commInfo) {
        // Returns null when commInfo or its array UID is null, without touching the data store.
        return commInfo != null && commInfo.getArrayUID() != null ? get(commInfo.getArrayUID()) : null;
    }

    public TPDArrayIdentifiersImpl get(String arrayUID) {
        IList<TPDArrayIdentifiersImpl> list = getDataStore().get(TPDArrayIdentifiersImpl.class, arrayUID);

        // A store can return several entries per UID, but only the first one is used; a null or
        // empty list gives null.
        return !TPDCollectionUtil.nullOrEmpty(list) ? list.getFirst() : null;
    }

    public void put(String arrayUID, TPDArrayIdentifiersImpl.Builder arrayIdentifiersBuilder) {
        // Guava throws NullPointerException here when the builder has no UID, before anything is
        // built or stored.
        Preconditions.checkNotNull(arrayIdentifiersBuilder.getUID());

        TPDArrayIdentifiersImpl arrayIdentifiers = arrayIdentifiersBuilder.build();

        TPDDataStore.getInstance().put(arrayIdentifiers);
    }
}
