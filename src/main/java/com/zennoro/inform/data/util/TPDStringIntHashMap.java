/*
 * Wraps a Trove string-to-int hash map and serializes it by hand because the map field is
 * transient. Keys go out as an ArrayList and values as a parallel int array in the same iteration
 * order, and reading rebuilds the map from the two.
 */
package com.zennoro.inform.data.util;

import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.procedure.TObjectIntProcedure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TPDStringIntHashMap
		implements Serializable
{

	private static final long serialVersionUID = -2905276156606283764L;

	/**
	 * Maps string keys to int values.
	 */
	protected transient TObjectIntHashMap<String> data = new TObjectIntHashMap<String>();

	public TPDStringIntHashMap()
	{
	}

	private void writeObject(final ObjectOutputStream stream) throws IOException
	{
		final ArrayList<String> strings = new ArrayList<String>();
		final int[] ints = new int[data.size()];
		// The one-element array is a mutable index the anonymous procedure can advance, since
		// captured locals must be effectively final.
		final int[] i =
		{ 0 };
		data.forEachEntry(new TObjectIntProcedure<String>()
		{

			@Override
			public boolean execute(final String key, final int value)
			{
				strings.add(key);
				ints[i[0]++] = value;
				// Returning true keeps forEachEntry visiting every entry.
				return true;
			}
		});
		stream.writeObject(strings);
		stream.writeObject(ints);
	}

	private void readObject(final ObjectInputStream stream)
			throws IOException, ClassNotFoundException
	{
		data = new TObjectIntHashMap<String>();
		// Both are read in the order writeObject wrote them, so ints[i] pairs with the i-th key.
		final ArrayList<String> strings = (ArrayList<String>) stream.readObject();
		final int[] ints = (int[]) stream.readObject();
		int i = 0;
		for (final String string : strings)
		{
			data.put(DeDuper.intern(string, "TPDStringIntHashMap.readObject"), ints[i++]);
		}
	}

	public int get(final String uid)
	{
		// A missing key returns the map's no-entry value, 0 by default in Trove, so absence looks
		// the same as a stored 0.
		return data.get(uid);
	}

	public void put(final String uid, final int i)
	{
		data.put(uid, i);

	}

}
