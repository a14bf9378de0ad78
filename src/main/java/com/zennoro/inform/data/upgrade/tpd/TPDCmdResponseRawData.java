package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The Raw return data
 * 
 * This object holds the raw output of a command
 */
public class TPDCmdResponseRawData extends TPDBaseObject {

	/**
	 * Null until set. The text is stored as given, with no parsing.
	 */
	private String rawData;
	
	public TPDCmdResponseRawData() {
		
	}
	
	public TPDCmdResponseRawData(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}
	
}
