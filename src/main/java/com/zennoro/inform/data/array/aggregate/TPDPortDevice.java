/*
 * Pairs an array UID string with the base object found on a port. It is a plain mutable holder:
 * the constructor and setters store whatever they are given, null included.
 */
package com.zennoro.inform.data.array.aggregate;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDPortDevice {

	private String deviceArrayUID=null;
	private TPDBaseObject deviceObject=null;
	
	public TPDPortDevice(String deviceArrayUID, TPDBaseObject deviceObject) {
		super();
		this.deviceArrayUID = deviceArrayUID;
		this.deviceObject = deviceObject;
	}
	public void setDeviceArrayUID(String deviceArrayUID) {
		this.deviceArrayUID = deviceArrayUID;
	}
	public void setDeviceObject(TPDBaseObject deviceObject) {
		this.deviceObject = deviceObject;
	}
	public String getDeviceArrayUID() {
		return deviceArrayUID;
	}
	public TPDBaseObject getDeviceObject() {
		return deviceObject;
	}
	
	
}
