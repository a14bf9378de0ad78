/*
 * Describes either a single host or a host set, with isSet telling which, plus the set names,
 * total exported size as a string, and port WWNs. The no-argument constructor leaves all fields
 * null or false, and the five-argument constructor sets every field.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.WWN64;

import java.util.List;

public class HostandHostset {

	private String name;
	/**
	 * A primitive, so it defaults to false, and isSet() boxes it into a Boolean that is never
	 * null.
	 */
	private boolean isSet;
	private List<String> setNames;

	private String totalExportedSize;

	private List<WWN64> portWWNs;

	public HostandHostset() {

	}

	/**
	 * The lists are stored as given, not copied, so later changes the caller makes to them are
	 * seen here.
	 */
	public HostandHostset(final boolean isSet, final List<String> setNames, final String totalExportedSize, final List<WWN64> portWWNs, final String name) {
		this.isSet = isSet;
		this.setNames = setNames;
		this.totalExportedSize = totalExportedSize;
		this.portWWNs = portWWNs;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public Boolean isSet() {
		return isSet;
	}

	public void setSet(final boolean isSet) {
		this.isSet = isSet;
	}

	public List<String> getSetNames() {
		return setNames;
	}

	/**
	 * Writes the same setNames field as setSetNames, so the two setters do the same thing.
	 */
	public void setSetName(final List<String> setNames) {
		this.setNames = setNames;
	}

	public String getTotalExportedSize() {
		return totalExportedSize;
	}

	public void setTotalExportedSize(final String totalExportedSize) {
		this.totalExportedSize = totalExportedSize;
	}

	public void setSetNames(final List<String> setNames) {
		this.setNames = setNames;
	}

	public List<WWN64> getPortWWNs() {
		return portWWNs;
	}

	public void setPortWWNs(final List<WWN64> portWWNs) {
		this.portWWNs = portWWNs;
	}
}
