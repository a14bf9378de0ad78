/*
 * Presents one group-by bucket of stored objects merged with the pending changes recorded for the
 * same key, applied lazily during iteration. The constructor captures the delete, update and
 * create sets for the key from the Changes reached through TransactionManager.stores. Iteration
 * then walks the base objects, skips deleted uids, swaps in updated versions, and after that
 * yields the created objects.
 */
package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.github.krukow.clj_ds.PersistentSet;
import com.github.krukow.clj_lang.PersistentHashMap;
import com.github.krukow.clj_lang.PersistentHashSet;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.HasUID;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class FancyCollection<T> extends AbstractList<T> implements IList<T> {
    private final Collection<HasUID> baseData;
    private final Key groupByKey;

    private final PersistentSet<String> deletes;
    private final PersistentMap<String, HasUID> updates;
    private final PersistentSet<HasUID> creates;

    public FancyCollection(Collection<HasUID> baseData, Key groupByKey) {
        this.baseData = baseData;
        this.groupByKey = groupByKey;
        // The change sets are captured once here, so changes recorded after construction are not
        // seen by this view; a key with no pending change gets an empty set or map.
        Changes changes = TransactionManager.stores.get().changes;
        deletes = getOrEmptySet(() -> changes.groupByDeletes.get(groupByKey));
        updates = getOrEmptyMap(() -> changes.groupByUpdates.get(groupByKey));
        creates = getOrEmptySet(() -> changes.groupByCreates.get(groupByKey));
    }

    @Override
    public T get(int index) {
        throw new UnsupportedOperationException("I do not support this method -- if you just want get(0) invoke getFirst()");
    }

    PersistentMap getOrEmptyMap(Supplier<PersistentMap> fun){
        PersistentMap apply = fun.get();
        if (apply==null) apply=PersistentHashMap.EMPTY;
        return apply;
    }

    PersistentSet getOrEmptySet(Supplier<PersistentSet> fun){
        PersistentSet apply = fun.get();
        if (apply==null) apply=PersistentHashSet.EMPTY;
        return apply;
    }


    @Override
    public int size() {
        // Counts without iterating, assuming each deleted uid is in the base and no created object
        // is: 10 base objects, 2 deletes and 1 create give 9. Updates replace objects one for one,
        // so they leave the count alone.
        return baseData.size() - deletes.size() + creates.size();
    }

    public void visit(Consumer<T> consumer) {
        for (Iterator<TPDBaseObject> i = iterator(); i.hasNext();) {
            consumer.accept((T) i.next());
        }
    }


    @Override
    public Iterator iterator() {
        return new OurIterator();
    }

    @Override
    public Stream<T> stream() {
        return super.stream();
    }

    private class OurIterator implements Iterator<HasUID> {
        HasUID nextObject; // null means end. Other code must not set this to null .. use //optional if we want to get funct.
        private final Iterator<HasUID> base;
        private final Iterator<HasUID> created;

        public OurIterator() {
            created = FancyCollection.this.creates.iterator();

            this.base = FancyCollection.this.baseData.iterator();

            advanceToNext();
        }

        @Override
        public HasUID next() {
            HasUID rtn = nextObject;
            advanceToNext();

            return rtn;
        }

        /**
         * Pulls base objects until one is not deleted, using its updated version when there is
         * one; only when the base is exhausted does it take the next created object, so created
         * objects always come after the base ones.
         */
        private void advanceToNext() {
            nextObject = null;
            while (nextObject == null && base.hasNext()) {
                HasUID unModdedObj = base.next();
                String uid = unModdedObj.getUID();
                if (!deletes.contains(uid)) {
                    HasUID moddedObj = updates.get(uid);
                    if (moddedObj != null) {
                        nextObject = moddedObj;
                    } else {
                        nextObject = unModdedObj;
                    }
                }
            }

            if (nextObject == null && !base.hasNext()) {
                if (created.hasNext()) {
                    nextObject = created.next();
                }
            }
        }

        @Override
        public boolean hasNext() {
            return this.nextObject != null;
        }
    }
}
