/*
 * Wraps a Clojure-style persistent hash map behind a generic key/value API. plus and minus each
 * return a new wrapper around the updated map and leave this one unchanged, so instances can be
 * shared and earlier versions stay valid. The iteration helpers and valAt cast raw entries and
 * values without checks.
 */
package com.zennoro.inform.datastore;

import com.github.krukow.clj_lang.IPersistentMap;
import com.github.krukow.clj_lang.PersistentHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

public class HPPersistentMap<K, V> {
    private final IPersistentMap data;

    /**
     * Shared starting point for building maps through plus, since both constructors are private.
     */
    public static HPPersistentMap EMPTY = new HPPersistentMap();

    private HPPersistentMap() {
        this.data = PersistentHashMap.EMPTY;
    }

    private HPPersistentMap(IPersistentMap data) {
        this.data = data;
    }

    public void forEachKey(Consumer<K> c) {
        this.data.forEach(e -> {
            Map.Entry<K, V> kvEntry = (Map.Entry<K, V>) e;
            c.accept(kvEntry.getKey());
        });
    }

    public void forEachValue(Consumer<V> c) {
        this.data.forEach(e -> {
            Map.Entry<K, V> kvEntry = (Map.Entry<K, V>) e;
            c.accept(kvEntry.getValue());
        });
    }

    public void forEachEntry(Consumer<Map.Entry<K, V>> c) {
        this.data.forEach(e -> {
            Map.Entry<K, V> kvEntry = (Map.Entry<K, V>) e;
            c.accept(kvEntry);
        });
    }

    public HPPersistentMap plus(K key, V val) {
        // If the key is already present, assoc replaces its value in the new map; the returned
        // wrapper is raw-typed.
        return new HPPersistentMap<K,V>(this.data.assoc(key, val));
    }

    public HPPersistentMap minus(K key) {
        return new HPPersistentMap<K,V>(this.data.without(key));
    }

    public int count() {
        return this.data.count();
    }

    public Iterator<Map.Entry<K, V>> iterator() {
        return this.data.iterator();
    }

    public Iterator<Map.Entry<K, V>> reverseIterator() {
        return this.data.reverseIterator();
    }

    public V valAt(K key) {
        return (V) this.data.valAt(key);
    }

    public boolean containsKey(K key) {
        return this.data.containsKey(key);
    }
}
