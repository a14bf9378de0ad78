/*
 * Holds an immutable network restart parameter: an old address, a new address, and a netmask or
 * prefix length kept as text. All three are fixed by the constructor and have no setters.
 */
package com.zennoro.inform.data.array.op;

public class TPDSetNetStartParam {

	private final String oldAddress;
	private final String newAddress;
	private final String netmaskOrPrefixLenght;

	public TPDSetNetStartParam(String oldAddress, String newAddress, String netmaskOrPrefixLenght) {
		this.netmaskOrPrefixLenght = netmaskOrPrefixLenght;
		this.oldAddress = oldAddress;
		this.newAddress = newAddress;
	}

	public String getNetmaskOrPrefixLenght() {
		return netmaskOrPrefixLenght;
	}

	public String getNewAddress() {
		return newAddress;
	}

	public String getOldAddress() {
		return oldAddress;
	}

}
