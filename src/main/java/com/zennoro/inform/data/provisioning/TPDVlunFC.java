package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.DefaultValues;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Extends the Active Vlun type to include specific field for FC:</p><br>
 * WWN.  Assume translated to ASCII HEX.
 */
public class TPDVlunFC extends TPDActiveVlun {

	private static final long serialVersionUID = 1L;

    // WWN (port) if applicable (otherwise null. Transform into bigint with (wwn,16)
	private String wwn = null;
	

	/**
	 * Default Constructor sets all values to defaults.
	 */
	public TPDVlunFC() {
		super();
	}

	
	/**
	 * Partial constructor, for collecting and generating reports
	 * @param UID
	 * @param parentUID
	 */
	public TPDVlunFC(String UID, String parentUID) {
		super(UID, parentUID);
	}
	
	// Setters
	
	/**
	 * Sets the wwn.
	 * @param wwn
	 */
	public void setWWN(String wwn) {
		this.wwn = wwn;
	}
	
	// Getters
	
	/** 
	 * Returns World Wide Name, or -1 if wwn is null.
	 * @return BigInteger
	 */
	public BigInteger getWWN() {
		// The text is parsed as base 16 on each call, so text that is not hex throws
		// NumberFormatException here. A null WWN returns the -1 default.
		return (wwn == null) ?  DefaultValues.BIG_INT_NEG_1: new BigInteger(wwn, 16); 		
	}

	/** 
	 * Returns String World Wide Name 
	 * @return String
	 */
	public String getTextWWN() {
		return wwn; 		
	}
	
	
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		// The check is against the FC subclass, so a plain active VLUN or an iSCSI VLUN with the
		// same base fields is never equal to this one.
		if (!(obj instanceof TPDVlunFC))
			return false;

		if (!super.equalProperties(obj))
			return false;
		// same data type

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

		if (!(obj instanceof TPDVlunFC)) {
			return false;
		}
		// Never null at this stage..
		if (!super.equalGeneralProperties(obj)) {
			return false;
		}

		TPDVlunFC other = (TPDVlunFC) obj;
		// Only the raw text is compared, so the same WWN written in different letter case counts
		// as not equal, even though getWWN would parse both to the same value.
		if (!StringUtils.equals(wwn, other.wwn))
			return false;

		return true;
	}

}
