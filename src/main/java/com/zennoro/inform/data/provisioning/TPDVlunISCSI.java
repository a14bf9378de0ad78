package com.zennoro.inform.data.provisioning;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Extends the Active Vlun type to include specific field for iSCSI:
 * </p>
 * <br>
 * ISCSI_name.
 */
public class TPDVlunISCSI extends TPDActiveVlun {

	private static final long serialVersionUID = 1L;

	// ISCSI name if applicable to this vlun
	private String iscsiName = null;

	/**
	 * Default Constructor sets all values to defaults.
	 */
	public TPDVlunISCSI() {
		super();
	}

	/**
	 * Partial constructor, for collecting and generating reports
	 * 
	 * @param UID
	 * @param parentUID
	 */
	public TPDVlunISCSI(String UID, String parentUID) {
		super(UID, parentUID);
	}

	// Setters

	/**
	 * Sets ISCSI name (strings)
	 * 
	 * @param iscsiName
	 */
	public void setISCSIName(String iscsiName) {
		this.iscsiName = iscsiName;
	}

	// Getters

	/**
	 * Returns ISCSI name. null if not ISCSI
	 * 
	 * @return String
	 */
	public String getISCSIName() {
		return iscsiName;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		// Only another iSCSI VLUN can be equal. Base-class fields are compared first, then the
		// iSCSI name.
		if (!(obj instanceof TPDVlunISCSI)) {
			return false;
		}

		if (!super.equalProperties(obj))
			return false;

		if (!this.equalGeneralProperties((TPDProvisioningObject) obj)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equalGeneralProperties(TPDProvisioningObject obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDVlunISCSI)) {
			return false;
		}
		// Never null at this stage..
		if (!super.equalGeneralProperties(obj)) {
			return false;
		}

		TPDVlunISCSI other = (TPDVlunISCSI) obj;
		// The comparison is case-sensitive and null-safe: two null names are equal.
		if (!StringUtils.equals(iscsiName, other.iscsiName))
			return false;

		return true;
	}

}
