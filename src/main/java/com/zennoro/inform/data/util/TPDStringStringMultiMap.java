/*
 * Holds a synchronized list multimap of strings to strings and exposes most Multimap operations by
 * delegating to it. The field is transient, so writeObject flattens every key-value pair into one
 * ArrayList of alternating keys and values. readObject walks that list two items at a time to
 * rebuild a fresh synchronized multimap, passing each string through DeDuper.intern.
 */
package com.zennoro.inform.data.util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TPDStringStringMultiMap
		implements Serializable
{

	private void readObject(final ObjectInputStream stream)
			throws IOException, ClassNotFoundException
	{
		// The buffer holds key, value, key, value in turn, so readObject relies on the even length
		// that writeObject produces.
		final ArrayList<String> buffer = (ArrayList<String>) stream.readObject();
		// Deserialization leaves the transient field null until it is rebuilt here.
		data = Multimaps
				.synchronizedListMultimap(ArrayListMultimap.<String, String> create());
		for (int i = 0; i < buffer.size(); i += 2)
		{
			data.put(DeDuper.intern(buffer.get(i), "TPDStringStringMultiMap.readObject1"),
					DeDuper.intern(buffer.get(i + 1), "TPDStringStringMultiMap.readObject2"));
		}

	}

	private void writeObject(final ObjectOutputStream stream) throws IOException
	{
		final ArrayList<String> buffer = new ArrayList<String>();
		// A key is written once per value, so duplicate values and each key's value order survive
		// the round trip.
		for (final String key : data.keySet())
		{
			for (final String value : data.get(key))
			{
				buffer.add(key);
				buffer.add(value);
			}
		}
		stream.writeObject(buffer);
	}

	private static final long serialVersionUID = -2165222851697195720L;

	/**
	 * Multimaps.synchronizedListMultimap synchronizes single calls, and ArrayListMultimap keeps
	 * each key's values in insertion order and allows duplicates.
	 */
	protected transient Multimap<String, String> data = Multimaps.synchronizedListMultimap(
			ArrayListMultimap.<String, String> create());

	public int size()
	{
		return data.size();
	}

	public boolean remove(final Object key, final Object value)
	{
		return data.remove(key, value);
	}

	public Collection<Map.Entry<String, String>> entries()
	{
		// Returned collections are views backed by the multimap, so changes through them alter
		// this map.
		return data.entries();
	}

	public Set<String> keySet()
	{
		return data.keySet();
	}

	public boolean containsKey(final Object key)
	{
		return data.containsKey(key);
	}

	public boolean put(final String key, final String value)
	{
		// ArrayListMultimap accepts duplicates, so this returns true for each added pair.
		return data.put(key, value);
	}

	public boolean containsValue(final Object value)
	{
		return data.containsValue(value);
	}

	public List<String> get(final String key)
	{
		// The cast holds because a ListMultimap's get returns a List; the result is a live view
		// for that key, and it is empty when the key is absent.
		return (List<String>) data.get(key);
	}

	public boolean putAll(final Multimap<? extends String, ? extends String> multimap)
	{
		return data.putAll(multimap);
	}

	public Multiset<String> keys()
	{
		return data.keys();
	}

	public Map<String, Collection<String>> asMap()
	{
		return data.asMap();
	}

	public boolean isEmpty()
	{
		return data.isEmpty();
	}

	public Collection<String> removeAll(final Object key)
	{
		return data.removeAll(key);
	}

	public boolean containsEntry(final Object key, final Object value)
	{
		return data.containsEntry(key, value);
	}

	public boolean putAll(final String key, final Iterable<? extends String> values)
	{
		return data.putAll(key, values);
	}

	public Collection<String> values()
	{
		return data.values();
	}

	public Collection<String> replaceValues(final String key,
			final Iterable<? extends String> values)
	{
		// Returns the values that were replaced for the key.
		return data.replaceValues(key, values);
	}

	public void clear()
	{
		data.clear();
	}

}
