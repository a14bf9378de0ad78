/*
 * Holds one file-share antivirus policy: three location names, a vendor name and five settings,
 * each a TPDFsAntivirusPolicyPair carrying a value and an override flag. Fields are filled through
 * plain setters. equalProperties compares them on top of the base object's properties, and
 * toString renders them as one line of text.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFsAntivirusPolicy extends TPDBaseObject {
	private static final long serialVersionUID = 1L;

	// Generic Properties
	private String fspName = null;
	private String vfsName = null;
	private String fstoreName = null;
	// specific properties
	private String vendorName = null;
	/**
	 * All five pairs start null, meaning unset. Getters hand back the stored pair itself, so
	 * changes made to a returned pair show up in this policy.
	 */
	private TPDFsAntivirusPolicyPair scanPair = null;
	private TPDFsAntivirusPolicyPair smbFileOpPair = null;
	private TPDFsAntivirusPolicyPair unavailPair = null;
	private TPDFsAntivirusPolicyPair excludeSizeMBPair = null;
	private TPDFsAntivirusPolicyPair excludeExtPair = null;

	public TPDFsAntivirusPolicy() {
		super();

	}

	public String getFspName() {
		return this.fspName;
	}

	public void setFspName(String fspName) {
		this.fspName = fspName;
	}

	public String getVfsName() {
		return this.vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public String getFstoreName() {
		return this.fstoreName;
	}

	public void setFstoreName(String fstoreName) {
		this.fstoreName = fstoreName;
	}

	public TPDFsAntivirusPolicyPair getScanPair() {
		return this.scanPair;
	}

	public void setScanPair(TPDFsAntivirusPolicyPair scanPair) {
		this.scanPair = scanPair;
	}

	public String getVendorName() {
		return this.vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public TPDFsAntivirusPolicyPair getSmbFileOpPair() {
		return this.smbFileOpPair;
	}

	public void setSmbFileOpPair(TPDFsAntivirusPolicyPair smbFileOp) {
		this.smbFileOpPair = smbFileOp;
	}

	public TPDFsAntivirusPolicyPair getUnavailPair() {
		return this.unavailPair;
	}

	public void setUnavailPair(TPDFsAntivirusPolicyPair unavail) {
		this.unavailPair = unavail;
	}

	public TPDFsAntivirusPolicyPair getExcludeSizeMBPair() {
		return this.excludeSizeMBPair;
	}

	public void setExcludeSizeMBPair(TPDFsAntivirusPolicyPair excludesizemb) {
		this.excludeSizeMBPair = excludesizemb;
	}

	public TPDFsAntivirusPolicyPair getExcludeExtPair() {
		return this.excludeExtPair;
	}

	public void setExcludeExtPair(TPDFsAntivirusPolicyPair excludeext) {
		this.excludeExtPair = excludeext;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		// The test requires the exact same class rather than using instanceof, so a subclass
		// instance never equals a plain policy, and the comparison stays symmetric.
		if (this.getClass() != obj.getClass())
			return false;

		TPDFsAntivirusPolicy other = (TPDFsAntivirusPolicy) obj;
		// Base properties are checked first, then each field declared here. Pairs compare through
		// their own equals, which checks value and override. Two null pairs count as equal, while
		// null against non-null does not.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(this.fspName, other.fspName)
				.append(this.vfsName, other.vfsName).append(this.fstoreName, other.fstoreName)
				.append(this.vendorName, other.vendorName).append(this.scanPair, other.scanPair)
				.append(this.smbFileOpPair, other.smbFileOpPair).append(this.unavailPair, other.unavailPair)
				.append(this.excludeSizeMBPair, other.excludeSizeMBPair)
				.append(this.excludeExtPair, other.excludeExtPair).isEquals();

	}

	private boolean objectNullEquals(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null)
			return true;

		if (obj1 != null && obj2 != null)
			return obj1.equals(obj2);

		return false;

	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Null reference fields print as the text "null"; for example, a policy with no scan pair
		// shows "scanPair=null". Set pairs print through their own toString as "[value;override]"
		// or "[value;inherit]".
		buf.append("\nFsAntivirusPolicy{" + "name=" + this.getName() + "; vfsName=" + this.getVfsName() + "; fstoreName="
				+ this.getFstoreName());
		buf.append("; vendorName=" + this.getVendorName() + "; scanPair=" + this.getScanPair() + "; smbFileOpPair="
				+ this.getSmbFileOpPair());
		buf.append("; unavailPair=" + this.getUnavailPair() + "; excludedSizeMBPair=" + this.getExcludeSizeMBPair()
				+ "; excludedExtPair=" + this.getExcludeExtPair());
		buf.append("; ID=" + this.getID() + "; UID=" + this.getUID() + "; parentUID=" + this.getParentUID()
				+ "; arrayUID=" + this.getArrayUID() + "}\n");
		return buf.toString();
	}

}
