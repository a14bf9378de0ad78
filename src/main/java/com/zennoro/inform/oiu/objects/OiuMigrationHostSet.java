package com.zennoro.inform.oiu.objects;

import java.util.List;

/**
 * One host set to be created for a migration: its name and member host names. Host sets are
 * compared and hashed on name only, so a set reached through several presentations counts once.
 */
public class OiuMigrationHostSet {
	private String name;
	/**
	 * Not part of equals, so two sets with the same name but different hosts count as one; a
	 * HashSet keeps the first one added.
	 */
	private List<String> hosts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getHosts() {
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		OiuMigrationHostSet that = (OiuMigrationHostSet) o;
		return name == null ? that.name == null : name.equals(that.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
