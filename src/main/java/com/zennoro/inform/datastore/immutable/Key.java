/*
 * Wraps the string form of an index lookup and interns it, so one Key object exists per distinct
 * string and equality rests on that string alone.
 */
package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.HasUID;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A <code>String</code> key used by the data index
 */
public class Key {

	public final String val;
	private static final ConcurrentMap<String, Key> interns = new ConcurrentHashMap<>();

	private Key(String val) {
		this.val = val;
	}

	public static Key make(Indexes i , Object... os){
		// Values are compared only through toString: a Long 5 and an Integer 5 give the same key,
		// so CLASS_ID with (SomeClass.class, 5) becomes CLASS_ID[class ..., 5] either way.
		final String val = i.name() + Arrays.toString(os);
		return interns.computeIfAbsent(val, Key::new);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Key key = (Key) o;
		return Objects.equals(val, key.val);
	}

	@Override
	public int hashCode() {
		return Objects.hash(val);
	}


	@Override
	public String toString() {
		return val;
	}

	/**
	 * Same lookup as Indexes.get, but against the given data and without opening a transaction.
	 */
	public <T extends TPDBaseObject> List<T> get(ImmutableData base) {
		@SuppressWarnings("unchecked") final PersistentMap<String, HasUID> baseMap = (PersistentMap) base.groupBy.get(this);

		if (baseMap != null) return new FancyCollection<>(baseMap.values(), this);
		else return new FancyCollection<>(Collections.emptyList(), this);
	}
}
