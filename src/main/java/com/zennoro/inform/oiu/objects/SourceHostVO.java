/*
 * Groups an OperatingSystemsEnum, a NodeTypeEnum and a list of MigrationTypeEnum values, all set
 * by the constructor and replaceable through setters.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.MigrationTypeEnum;
import com.zennoro.inform.oiu.utils.NodeTypeEnum;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;

import java.util.List;

public class SourceHostVO {
	private OperatingSystemsEnum osType;
	private NodeTypeEnum nodeType;
	private List<MigrationTypeEnum> supportedMigTypeList;
	
	/**
	 * Stores the list by reference, not as a copy, so later changes the caller makes to it show
	 * through getSupportedMigTypeList. No equals or hashCode is defined, so two instances compare
	 * equal only when they are the same object.
	 */
	public SourceHostVO(OperatingSystemsEnum osType,NodeTypeEnum nodeType,List<MigrationTypeEnum> supportedMigTypeList){
		this.osType=osType;
		this.nodeType = nodeType;
		this.supportedMigTypeList=supportedMigTypeList;
	}
	
	public OperatingSystemsEnum getOsType() {
		return osType;
	}
	public void setOsType(OperatingSystemsEnum osType) {
		this.osType = osType;
	}
	public NodeTypeEnum getNodeType() {
		return nodeType;
	}
	public void setNodeType(NodeTypeEnum nodeType) {
		this.nodeType = nodeType;
	}

	public List<MigrationTypeEnum> getSupportedMigTypeList() {
		return supportedMigTypeList;
	}

	public void setSupportedMigTypeList(List<MigrationTypeEnum> supportedMigTypeList) {
		this.supportedMigTypeList = supportedMigTypeList;
	}
}
