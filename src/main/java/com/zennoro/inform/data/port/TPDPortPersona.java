/*
 * Describes a port persona as a mutable bean of vendor, hba, os, level, connect and displayID
 * values. getConnect turns the short codes FA and DC into readable text, while equalProperties and
 * copy work on the raw stored fields.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDPortPersona extends TPDNoStateBaseObject {
	private static final long serialVersionUID = 1L;

	private String vendor = null;

	private String hba = null;

	private String os = null;

	/**
	 * level here and displayID below start at -1, marking them unset.
	 */
	private int level = -1;

	private String connect = null;

	private int displayID = -1;

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setHba(String hba) {
		this.hba = hba;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setConnect(String connect) {
		this.connect = connect;
	}

	public void setDisplayID(int displayID) {
		this.displayID = displayID;
	}

	public String getVendor() {
		return this.vendor;
	}

	public String getHba() {
		return this.hba;
	}

	public String getOS() {
		return this.os;
	}

	public int getLevel() {
		return this.level;
	}

	public String getConnect() {
		// A null code comes back as null; matching is case-insensitive, so "fa" also gives "Fabric
		// Attached", and any other code is returned exactly as stored.
		if (this.connect == null) {
			return this.connect;
		}
		if (this.connect.equalsIgnoreCase("FA")) {
			return "Fabric Attached";
		} else if (this.connect.equalsIgnoreCase("DC")) {
			return "Direct Connect";
		}

		return this.connect;
	}

	public int getDisplayID() {
		return this.displayID;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDPortPersona)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		TPDPortPersona other = (TPDPortPersona) obj;

		if (!StringUtils.equals(this.vendor, other.vendor)) {
			return false;
		}

		if (!StringUtils.equals(this.hba, other.hba)) {
			return false;
		}

		if (!StringUtils.equals(this.os, other.os)) {
			return false;
		}

		if (this.level != other.level) {
			return false;
		}

		// Compares the raw codes, so "FA" and "fa" differ here although getConnect shows both as
		// "Fabric Attached".
		if (!StringUtils.equals(this.connect, other.connect)) {
			return false;
		}

		if (this.displayID != other.displayID) {
			return false;
		}

		return true;
	}

	public TPDPortPersona copy() {
		TPDPortPersona copy = new TPDPortPersona();
		// super.copy fills in the base object's values on the new instance before the persona
		// fields are copied; the String references are shared, and String is immutable.
		super.copy(copy);
		copy.vendor = this.vendor;
		copy.hba = this.hba;
		copy.os = this.os;
		copy.level = this.level;
		copy.connect = this.connect;
		copy.displayID = this.displayID;
		return copy;
	}

}
