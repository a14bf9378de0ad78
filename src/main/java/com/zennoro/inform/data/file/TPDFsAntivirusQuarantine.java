/*
 * Carries antivirus quarantine and scan statistics for the vfs named in vfsName: vendor type,
 * scan-engine counts, an fpg name and running totals of files scanned, infections and files
 * quarantined. Every value is held as a String and set and read through plain accessors.
 * equalProperties compares the values field by field on top of the base properties, and toString
 * prints them across several lines.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsAntivirusQuarantine extends TPDBaseObject {
	private static final long serialVersionUID = 1L;

	// Generic properties
	private String vfsName = null;

	// specific property
	private String vendorType = null;
	/**
	 * Counts are kept as text, exactly as received. Nothing here parses them or checks a range, so
	 * "5" and "05" are different values.
	 */
	private String noOfScanEnginesConfigured = null;
	private String noOfScanEnginesActive = null;
	private String fpgName = null;
	private String totalFilesScanned = null;
	private String totalInfections = null;
	private String totalFilesQuarantined = null;

	public TPDFsAntivirusQuarantine() {
		super();

	}

	public String getVendorType() {
		return vendorType;
	}

	public void setVendorType(String vendorType) {
		this.vendorType = vendorType;
	}

	public String getNoOfScanEnginesConfigured() {
		return noOfScanEnginesConfigured;
	}

	public void setNoOfScanEnginesConfigured(String noOfScanEnginesConfigured) {
		this.noOfScanEnginesConfigured = noOfScanEnginesConfigured;
	}

	public String getNoOfScanEnginesActive() {
		return noOfScanEnginesActive;
	}

	public void setNoOfScanEnginesActive(String noOfScanEnginesActive) {
		this.noOfScanEnginesActive = noOfScanEnginesActive;
	}

	public String getFpgName() {
		return fpgName;
	}

	public void setFpgName(String fpgName) {
		this.fpgName = fpgName;
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public String getTotalFilesScanned() {
		return totalFilesScanned;
	}

	public void setTotalFilesScanned(String totalFilesScanned) {
		this.totalFilesScanned = totalFilesScanned;
	}

	public String getTotalInfections() {
		return totalInfections;
	}

	public void setTotalInfections(String totalInfections) {
		this.totalInfections = totalInfections;
	}

	public String getTotalFilesQuarantined() {
		return totalFilesQuarantined;
	}

	public void setTotalFilesQuarantined(String totalFilesQuarantined) {
		this.totalFilesQuarantined = totalFilesQuarantined;
	}

	@Override
	public boolean equalProperties(Object obj) {
		// The identity test runs before the null test here. The result matches the other classes
		// either way, because this is never null.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class equality rather than instanceof, so a subclass instance never matches
		// and the relation stays symmetric.
		if (getClass() != obj.getClass())
			return false;
		TPDFsAntivirusQuarantine other = (TPDFsAntivirusQuarantine) obj;

		// Base properties are checked first, then every field declared in this class. Fields are
		// compared with equals, so two null totals count as equal.
		return new EqualsBuilder().appendSuper(super.equalProperties(obj))
				.append(this.vendorType, other.vendorType)
				.append(this.noOfScanEnginesConfigured, other.noOfScanEnginesConfigured)
				.append(this.noOfScanEnginesActive, other.noOfScanEnginesActive).append(this.fpgName, other.fpgName)
				.append(this.vfsName, other.vfsName).append(this.totalFilesScanned, other.totalFilesScanned)
				.append(this.totalInfections, other.totalInfections)
				.append(this.totalFilesQuarantined, other.totalFilesQuarantined).isEquals();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// A newline ends the second and third appends, so the output spans several lines and each
		// later segment begins with "; ". Unset fields print as "null".
		buf.append("\nFsAntivirusQuarantine{" + "name=" + this.getName() + "; vendorType=" + this.getVendorType()
				+ "; noOfScanEnginesConfigured=" + this.getNoOfScanEnginesConfigured());
		buf.append("; noOfScanEnginesActive=" + this.getNoOfScanEnginesActive() + "; fpgName=" + this.getFpgName()
				+ "; vfsName=" + this.getVfsName() + "\n");
		buf.append("; totalFilesScanned=" + this.getTotalFilesScanned() + "; totalInfections="
				+ this.getTotalInfections() + "; totalFilesQuarantined=" + this.getTotalFilesQuarantined() + "\n");
		buf.append("; ID=" + this.getID() + "; UID=" + this.getUID() + "; parentUID=" + this.getParentUID()
				+ "; arrayUID=" + this.getArrayUID() + "}\n");
		return buf.toString();
	}

}
