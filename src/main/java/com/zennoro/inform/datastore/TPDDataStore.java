package com.zennoro.inform.datastore;

import com.zennoro.inform.datastore.immutable.TransactionManager;
import com.zennoro.inform.datastore.impl.TPDLocalPersistStore;

import java.util.function.Supplier;

public abstract class TPDDataStore {

    /**
     * Built on first getInstance call and then reused.
     */
    private static Lazy<TPDDataStoreInterface> cacheStore =
            Lazy.of(new Supplier<TPDDataStoreInterface>() {
                @Override
                public TPDDataStoreInterface get() {
                    // The local persist store is initialised first, for its side effects, before
                    // the transaction manager is returned.
                    TPDLocalPersistStore.getInstance();
                    return TransactionManager.get();
                }
            });

    public static TPDDataStoreInterface getInstance() {
        return cacheStore.get();
    }

}
