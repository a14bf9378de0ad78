package com.zennoro.inform.oiu.objects;

/**
 * Identifier of a source array as the source array reports it. Two ids are equal when their id strings
 * are equal, and toString gives the id string itself.
 */
public class ArrayID {

	private String id;

	public ArrayID(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0 and equals only another null id, so an id without a string can
		// still be a map key.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ArrayID other = (ArrayID) obj;
		return (id == null) ? other.id == null : id.equals(other.id);
	}

	@Override
	public String toString() {
		// Returns null when the id is null.
		return id;
	}
}
