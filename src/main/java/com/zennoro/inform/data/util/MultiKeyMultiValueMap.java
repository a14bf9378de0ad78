/*
 * Maps a pair of keys to a set of values. A Guava table backs it, and each cell holds a HashSet
 * that is created on the first put for that pair. Lookup, removal and size all work per key pair,
 * not per value.
 */
package com.zennoro.inform.data.util;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

public class MultiKeyMultiValueMap<K1, K2, V> {
	private Table<K1, K2, Set<V>> internalTable;
	
	public MultiKeyMultiValueMap() {
		internalTable = HashBasedTable.create();
	}
	
	public boolean contains(@Nonnull K1 key1, @Nonnull K2 key2) {
		return internalTable.contains(key1, key2);
	}
	
	public boolean containsKey1(@Nonnull K1 key1) {
		return internalTable.containsRow(key1);
	}
	
	public boolean containsKey2(@Nonnull K2 key2) {
		return internalTable.containsColumn(key2);
	}
	
	public boolean containsValue(@Nonnull Object o) {
		return false;
	}
	
	public boolean containsEntry(@Nonnull K1 key1, @Nonnull K2 key2, @Nonnull V value) {
		if (internalTable.get(key1, key2) == null) {
			return false;
		}
		return internalTable.get(key1, key2).contains(value);
	}
	
	/**
	 * Returns the stored set itself, or null for an absent pair, so adding to the result changes
	 * the map.
	 */
	public Set<V> get(@Nonnull K1 key1, @Nonnull K2 key2) {
		return internalTable.get(key1, key2);
	}
	
	public boolean isEmpty() {
		return internalTable.isEmpty();
	}
	
	/**
	 * Counts key pairs, not values: put(a, b, 1) then put(a, b, 2) gives size 1.
	 */
	public int size() {
		return internalTable.size();
	}
	
	public void clear() {
		internalTable.clear();
	}
	
	public void put(@Nonnull K1 key1, @Nonnull K2 key2, V value) {
		if (!internalTable.contains(key1, key2)) {
			internalTable.put(key1, key2, new HashSet<V>());
		}
		internalTable.get(key1, key2).add(value);
	}
	
	/**
	 * For each key2 in the multimap, adds all of its values to the set under key1 and key2,
	 * keeping values already there.
	 */
	public void put(@Nonnull K1 key1, @Nonnull Multimap<K2, V> multimap) {
		Set<K2> keys = multimap.keySet();
		keys.forEach(key2 -> {
			if (!internalTable.contains(key1, key2)) {
				internalTable.put(key1, key2, new HashSet<V>());
			}
			internalTable.get(key1, key2).addAll(multimap.get(key2));
		});
	}
	
	/**
	 * Returns the removed set, or null if the pair was absent.
	 */
	public Set<V> remove(@Nonnull K1 key1, @Nonnull K2 key2) {
		return internalTable.remove(key1, key2);
	}
}
