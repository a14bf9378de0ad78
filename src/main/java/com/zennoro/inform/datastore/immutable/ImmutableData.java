/*
 * Holds one immutable snapshot of the store: each object by uid, the same objects grouped into
 * buckets by Key and then by uid, and the commit number of the snapshot; the no-argument form
 * starts empty at commit zero.
 */
package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.github.krukow.clj_lang.PersistentHashMap;
import com.zennoro.inform.datastore.HasUID;

public class ImmutableData {
    public final PersistentMap<String, HasUID> uid2object;

    public final PersistentMap<Key, PersistentMap<String, HasUID>> groupBy;

    public final long commitNumber;


    public ImmutableData(PersistentMap<String, HasUID> baseData, PersistentMap<Key, PersistentMap<String, HasUID>> groupBy, long commitNumber) {
        this.uid2object = baseData;
        this.groupBy = groupBy;
        this.commitNumber = commitNumber;
    }

    public ImmutableData() {
        this.uid2object = PersistentHashMap.EMPTY;
        this.groupBy = PersistentHashMap.EMPTY;
        this.commitNumber = 0;

    }
}
