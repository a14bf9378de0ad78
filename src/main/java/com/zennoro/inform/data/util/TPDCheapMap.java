package com.zennoro.inform.data.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Map backed by parallel key/value arrays that only grow by one slot at a time.
 *
 * If you're just stuffing static stuff into this class - it will be cheap
 *
 */
public class TPDCheapMap<K,V> implements Map<K,V>, Serializable {

    private static final long serialVersionUID = 7587952577280180408L;

    K[] k;
    V[] v;

    public TPDCheapMap() {
    }

    public TPDCheapMap(Map<K,V> m) {

        int size = m.size();
        if (size == 0)
            return;

        // Arrays start at the source size, so every copied entry lands in a free slot and no
        // resize happens during construction.
        this.k = (K[]) new Object[size];
        this.v = (V[]) new Object[size];

        for (K key : m.keySet()) {
            V val = m.get(key);
            putNuffSpace(key, val);
        }

    }

    /**
     * Falls back to the given default only when the map itself is null; a missing key still yields
     * null from get, not the default.
     */
    public static <V> V getDefault(TPDCheapMap<String, V> vm, String k, V v) {

        if (vm == null)
            return v;

        return vm.get(k);
    }

    /**
     * May return a fresh map when optValues is null, so callers must keep the returned reference.
     */
    public static <V> TPDCheapMap<String, Object> putDefault(TPDCheapMap<String, Object> optValues,
                                                           String key, V v) {

        if (optValues == null) {
            optValues = new TPDCheapMap<String, Object>();
        }

        optValues.put(key, v);

        return optValues;

    }


    /**
     * The remainder can be negative for a negative hash, so abs keeps the start slot in range,
     * e.g. hash -7 with length 3 gives 1.
     */
    protected int idx(Object obj) {
        return Math.abs(obj.hashCode() % this.k.length);
    }

    @Override
    public int size() {
        // The arrays hold no empty slots once filled, because they only grow by one and are
        // rehashed, so array length is the entry count.
        return v != null ? v.length : 0;
    }

    @Override
    public boolean isEmpty() {
        return v != null ? v.length == 0 : true;
    }

    @Override
    public boolean containsKey(Object key) {

        if (k == null)
            return false;

        int idx = idx(key);
        int i = idx;

        // Probing walks every slot once from the hashed start, wrapping to 0 at the end, so a miss
        // costs a full scan.
        do {

            // Every slot is assumed to hold a key; equals is called on the stored key, not on the
            // argument.
            if (k[i].equals(key))
                return true;

            i++;
            i = Math.abs(i % k.length);

        } while (i != idx);

        return false;

    }

    @Override
    public boolean containsValue(Object value) {

        if (k == null)
            return false;

        for (V v1 : v) {
            if (Objects.equals(v1, value))
                return true;
        }

        return false;
    }

    @Override
    public V get(Object key) {

        if (k == null)
            return null;

        int idx = idx(key);
        int i = idx;
        do {

            if (k[i].equals(key))
                return v[i];

            i++;
            i = Math.abs(i % k.length);
        } while (i != idx);

        return null;
    }

    @Override
    public V put(K key, V value) {

        // Strings and Longs are routed through DeDuper before storing, so the stored instance may
        // differ from the one passed in.
        if (key instanceof String)
            key = (K) DeDuper.intern((String) key, "Key in a Map");

        if (value instanceof String) {
            value = (V) DeDuper.intern((String) value, "Value in a Map");
        } else if (value instanceof Long) {
            value = (V) DeDuper.intern((Long) value, "Value(long) in a Map");
        }

        // The first entry creates one-slot arrays, so size stays equal to the number of distinct
        // keys.
        if (k == null) {
            k = (K[]) new Object[1];
            v = (V[]) new Object[1];
            k[0] = key;
            v[0] = value;
            return null;
        }

        int idx = idx(key);
        int i = idx;
        do {

            // Is the key already in there?
            if (k[i].equals(key)) {
                V old = v[i];
                v[i] = value;
                return old;
            }

            i++;
            i = Math.abs(i % k.length);

            // Remember - we don't have a 'fuller' - because we can't remove
            // so no need to check for endless loop
        } while (i != idx);

        // No room at the inn because we computed unequal idx's for a,b but now it's full?
        resize(k.length + 1);
        putNuffSpace(key, value);
        return null;

    }

    protected void resize(int newSize) {

        K[] oldK = this.k;
        V[] oldV = this.v;

        k = (K[]) new Object[newSize];
        v = (V[]) new Object[newSize];

        // Every stored key is rehashed, including one whose value is null; only empty slots are
        // skipped.
        for (int x = 0; x < oldK.length; x++) {

            if (oldK[x] == null)
                continue;

            putNuffSpace(oldK[x], oldV[x]);
        }

    }

    /**
     * Writes into the first null slot at or after the hashed start; callers must ensure a free
     * slot exists or this throws IllegalStateException.
     */
    private void putNuffSpace(K key, V value) {

        int idx = idx(key);
        int i = idx;
        do {

            // Is an empty spot?
            if (k[i] == null) {
                k[i] = key;
                v[i] = value;
                return;
            }

            i++;
            i = Math.abs(i % k.length);

        } while (i != idx);

        throw new IllegalStateException("Somehow tried to add into a hashMap -- but there wasn't space!");
    }

    @Override
    public V remove(Object key) {

        // Any removal attempt prints the stack trace and then throws UnsupportedOperationException
        // to the caller, as Map allows.
        try {
            throw new UnsupportedOperationException("Sorry we don't support this silly notion");
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        throw new UnsupportedOperationException("Sorry we don't support this silly notion");
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {

        // Goes through put so each entry gets the same interning and one-slot growth as a single
        // put.
        for (K key : m.keySet()) {
            V value = m.get(key);
            put(key, value);
        }

    }

    @Override
    public void clear() {
        // Dropping both arrays returns the map to the same state as a new instance.
        this.k = null;
        this.v = null;
    }

    @Override
    public Set<K> keySet() {

        HashSet<K> hs = new HashSet<K>();
        // A new or cleared map has no arrays, so its key set is empty.
        if (k == null)
            return hs;

        for (K k1 : k) {
            hs.add(k1);
        }

        return hs;

    }

    @Override
    public Collection<V> values() {
        // The returned list is a fixed-size view over the value array; it sees later in-place
        // value updates until a resize swaps the arrays. A new or cleared map gives an empty list.
        return v != null ? Arrays.asList(v) : Arrays.<V>asList();
    }

    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {

        HashSet<java.util.Map.Entry<K, V>> hs = new HashSet<java.util.Map.Entry<K, V>>();

        if (k == null)
            return hs;

        for (int i = 0; i < k.length; i++) {
            final int finalI = i;
            // Each entry captures a slot index, not a key, so after a resize it may read or write
            // a different pair.
            hs.add(new java.util.Map.Entry<K, V>() {

                @Override
                public K getKey() {
                    return k[finalI];
                }

                @Override
                public V getValue() {
                    return v[finalI];
                }

                @Override
                public V setValue(V value) {
                    V ov = v[finalI];
                    v[finalI] = value;
                    return ov;
                }
            });
        }


        return hs;
    }
}
