package com.zennoro.inform.datastore;

import com.zennoro.inform.comm.TPDCommDataStore;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.TransactionManager;
import com.zennoro.inform.datastore.impl.TPDLocalPersistStore;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * The library's object store. An instance is the command layer's view of it (TPDCommDataStore):
 * objects are looked up by class and parent UID, and every call goes through getInstance().
 */
public class TPDDataStore implements TPDCommDataStore {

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

    @Override
    public void put(@Nonnull TPDBaseObject value) {
        getInstance().put(value);
    }

    @Override
    @Nonnull
    public <T extends TPDBaseObject> IList<T> get(@Nonnull Class<T> c, String parentUID) {
        return getInstance().get(c, parentUID);
    }

    @Override
    @Nonnull
    public <T extends TPDBaseObject> IList<String> remove(Class<T> type, String parentUID) {
        return getInstance().removeByParent(type, parentUID);
    }

}
