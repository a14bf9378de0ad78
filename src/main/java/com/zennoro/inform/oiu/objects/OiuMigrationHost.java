package com.zennoro.inform.oiu.objects;

import java.util.List;

/**
 * One host to be created for a migration: name, persona and port WWNs. Hosts are compared and
 * hashed on name only, so a host reached through several presentations counts once in a set.
 */
public class OiuMigrationHost {
	private String name;
	private int persona;
	/**
	 * Not part of equals: two hosts with the same name but different WWNs or persona count as one,
	 * and a HashSet keeps the first one added.
	 */
	private List<String> wwpn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPersona() {
		return persona;
	}

	public void setPersona(int persona) {
		this.persona = persona;
	}

	public List<String> getWwpn() {
		return wwpn;
	}

	public void setWwpn(List<String> wwpn) {
		this.wwpn = wwpn;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		OiuMigrationHost that = (OiuMigrationHost) o;
		return name == null ? that.name == null : name.equals(that.name);
	}

	@Override
	public int hashCode() {
		// Must match equals; changing name while the host is in a hash set makes it unreachable
		// there.
		return name == null ? 0 : name.hashCode();
	}
}
