/*
 * Wraps one policy setting string with an override flag and keeps the base object's UID in step
 * with the value, as "Pair-" plus the value. A static helper maps lower-case setting words to
 * their upper-case forms. Equality and hashing both cover the value and the flag.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Value of a single antivirus policy setting together with whether it overrides the inherited value.
 */
public class TPDFsAntivirusPolicyPair extends TPDBaseObject {
	private static final long serialVersionUID = 1L;
	private String value = null;
	private boolean override = false;

	public final static String INHERIT = "inherit";
	public final static String OPEN = "open";
	public final static String OPENCLOSE = "openclose";
	public final static String DISABLE = "disable";
	public final static String ENABLE = "enable";
	public final static String ALLOW = "allow";
	public final static String DENY = "deny";
	public final static String OPEN_AND_CLOSE = "OPEN_AND_CLOSE";
	public final static String ON = "ON";
	public final static String OFF = "OFF";

	/**
	 * The value is still null at this point, so the UID becomes "Pair-null" until setValue
	 * replaces it.
	 */
	public TPDFsAntivirusPolicyPair() {
		this.setUID("Pair-" + value);
	}

	public TPDFsAntivirusPolicyPair(String val) {
		this.value = val;
		this.setUID("Pair-" + val);
	}

	public TPDFsAntivirusPolicyPair(String val, boolean override) {
		this.value = val;
		this.override = override;
		this.setUID("Pair-" + val);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		// Rebuilds the UID from the new value. setOverride leaves the UID alone, so two "ON" pairs
		// with different flags share a UID but still compare unequal.
		this.setUID("Pair-" + value);
	}

	public boolean isOverride() {
		return override;
	}

	public void setOverride(boolean override) {
		this.override = override;
	}

	@Override
	public boolean equals(Object obj) {
		return this.equalProperties(obj);
	}

	@Override
	public int hashCode() {
		// Mixes the base hash with the value and the flag using the usual 31 multiplier, covering
		// the same fields that equals compares on top of the base properties.
		int result = super.hashCode();
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (override ? 1 : 0);
		return result;
	}

	/**
	 * Converts a policy value to its upper-case form: open, allow and deny are upper-cased, openclose becomes
	 * OPEN_AND_CLOSE, enable becomes ON and disable becomes OFF.
	 * 
	 * @param str
	 *            The value to convert
	 * @return String representing the converted value, or the same value
	 */
	public static String convertValue(String str) {
		String retVal = str;

		// Matching is exact and case-sensitive. str must not be null, because str.equals would
		// throw. Inputs such as "Open" or "inherit" match no branch and come back unchanged.
		if (str.equals(OPEN) || str.equals(ALLOW) || str.equals(DENY))
			retVal = str.toUpperCase();
		else if (str.equals(OPENCLOSE))
			retVal = OPEN_AND_CLOSE;
		else if (str.equals(ENABLE))
			retVal = ON;
		else if (str.equals(DISABLE))
			retVal = OFF;

		return retVal;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		if (this.getClass() != obj.getClass())
			return false;

		TPDFsAntivirusPolicyPair other = (TPDFsAntivirusPolicyPair) obj;
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(this.value, other.value)
				.append(this.override, other.override).isEquals();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("[" + this.getValue() + ";" + (this.isOverride() ? "override" : "inherit") + "]");
		return buf.toString();
	}

}
