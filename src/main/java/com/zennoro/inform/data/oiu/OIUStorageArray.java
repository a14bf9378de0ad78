/*
 * Mutable record of one storage array's identity, vendor, model, firmware version, localized error
 * text, connection flag and overall state, with a getter and a setter for each field.
 */
package com.zennoro.inform.data.oiu;

import com.zennoro.inform.data.base.TPDOverallState;

/**
 * OIU Storage Array
 * 
 * 
 */
public class OIUStorageArray
{
	private String UId = null;
	private String name = null;
	private String vendor = null;
	private String model = null;
	private String firmwareVersion = null;	
	private String localizedError = null;
	/**
	 * The default false is always replaced by the constructor's argument, which may be null.
	 */
	private Boolean isConnected = false;
	private TPDOverallState status = null;
	/**
	 * Starts as an empty string rather than null and is not a constructor parameter, so only
	 * setArrayType changes it.
	 */
	private String arrayType = "";

	public OIUStorageArray(String UId, String name, String vendor,
			String model, String firmwareVersion, String localizedError,
			Boolean isConnected, TPDOverallState status)
	{
		this.UId = UId;
		this.name = name;
		this.vendor = vendor;
		this.model = model;
		this.firmwareVersion = firmwareVersion;
		this.localizedError = localizedError;
		this.isConnected = isConnected;
		this.status = status;
	}

    public String getArrayType() {
        return arrayType;
    }
    public void setArrayType(String arrayType) {
        this.arrayType = arrayType;
    }
    /**
     * The UID accessors carry the array in their names but read and write the UId field.
     */
    public String getArrayUID() {
        return UId;
    }
	public void setArrayUID(String UId) {
		this.UId = UId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getLocalizedError() {
		return localizedError;
	}

	public void setLocalizedError(String localizedError) {
		this.localizedError = localizedError;
	}

	/**
	 * Returns the boxed Boolean, which is null if the constructor was given null.
	 */
	public Boolean getIsConnected() {
		return isConnected;
	}

	public void setIsConnected(Boolean isConnected) {
		this.isConnected = isConnected;
	}

	public TPDOverallState getStatus() {
		return status;
	}

	public void setStatus(TPDOverallState status) {
		this.status = status;
	}

}
