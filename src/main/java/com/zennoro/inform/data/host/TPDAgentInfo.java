/*
 * Holds the host bus adapter details reported for a host as four nullable strings, each set
 * separately through its setter. Two instances are compared field by field through equalProperties
 * rather than through equals.
 */
package com.zennoro.inform.data.host;

import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for holding common Host Agent information
 * 
 *
 */
public class TPDAgentInfo implements  TPDUpdateable {

	private static final long serialVersionUID = 1L;
	
	private String hbaFwVersion = null;
	private String hbaVendor = null;
	private String hbaModel = null;
	private String hbaDrvVersion = null;
	
	public void setHbaFwVersion(String hbaFwVersion) {
		this.hbaFwVersion = hbaFwVersion;
	}
	
	public void setHbaVendor(String hbaVendor) {
		this.hbaVendor = hbaVendor;
	}
	
	public void setHbaModel(String hbaModel) {
		this.hbaModel = hbaModel;
	}
	
	public void setHbaDrvVersion(String hbaDrvVersion) {
		this.hbaDrvVersion = hbaDrvVersion;
	}
	
	public String getHbaFwVersion() {
		return this.hbaFwVersion;
	}
	
	public String getHbaVendor() {
		return this.hbaVendor;
	}
	
	public String getHbaModel() {
		return this.hbaModel;
	}
	
	public String getHbaDrvVersion() {
		return this.hbaDrvVersion;
	}
	
	/**
	 * Returns true only when the other object is a TPDAgentInfo, or any subclass, whose four
	 * strings all match. StringUtils.equals treats two nulls as equal, so two fresh instances
	 * compare equal, while null and an empty string differ.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDAgentInfo)) {
			return false;
		}
		TPDAgentInfo other = (TPDAgentInfo)object;
		
		if (!StringUtils.equals(hbaFwVersion, other.hbaFwVersion)) {
			return false;
		}
		if (!StringUtils.equals(hbaVendor, other.hbaVendor)) {
			return false;
		}
		if (!StringUtils.equals(hbaModel, other.hbaModel)) {
			return false;
		}
		if (!StringUtils.equals(hbaDrvVersion, other.hbaDrvVersion)) {
			return false;
		}
		return true;
	}
}
