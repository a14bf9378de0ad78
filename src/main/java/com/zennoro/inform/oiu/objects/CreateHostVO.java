/*
 * Carries the inputs for creating a host on an array: array ID, host operating system, host name,
 * port WWNs and domain. All fields are set at once by the constructor, and each has a getter and
 * setter.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.WWN64;

import java.util.ArrayList;

public class CreateHostVO {

	private String arrayID;
	private OperatingSystemsEnum hostOS;
	private String hostName;
	/**
	 * Stores the caller's list itself, not a copy, so changes made through the caller's reference
	 * or through getPortList show up here.
	 */
	private ArrayList<WWN64> portList;
	private String domain;

	public OperatingSystemsEnum getHostOS() {
		return hostOS;
	}

	public void setHostOS(OperatingSystemsEnum hostOS) {
		this.hostOS = hostOS;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public ArrayList<WWN64> getPortList() {
		return portList;
	}

	public void setPortList(ArrayList<WWN64> portList) {
		this.portList = portList;
	}

	/**
	 * There is no no-argument constructor, so every field has to be supplied, even if as null.
	 */
	public CreateHostVO(String arrayID, OperatingSystemsEnum hostOS, String hostName, ArrayList<WWN64> portList, String domain) {

		this.arrayID = arrayID;
		this.hostOS = hostOS;
		this.hostName = hostName;
		this.portList = portList;
		this.domain = domain;

	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getArrayID() {
		return arrayID;
	}

	public void setArrayID(String arrayID) {
		this.arrayID = arrayID;
	}

}
