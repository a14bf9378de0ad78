/*
 * Holds a remote copy journal's device type and size; Jackson writes an "@class" property naming
 * the concrete class so the object can be deserialized polymorphically.
 */
package com.zennoro.inform.data.rc;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * A data object for a remote copy journal from InForm OS
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDRemoteCopyJournal extends TPDBaseObject {

	private static final long serialVersionUID = 1L;
	private String devType = null;
	/**
	 * Starts at -1 until setSize is called.
	 */
	private long size = -1;
	
	public TPDRemoteCopyJournal() {
	}
	
	public void setDevType(String type) {
		devType = type;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public String getDevType() {
		return devType;
	}
	
	public long getSize() {
		return size;
	}

	/**
	 * After the null, type and parent checks, two journals match only when both devType and size
	 * are equal.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if(obj == null) {
			return false;
		}
		
		if(!(obj instanceof TPDRemoteCopyJournal)) {
			return false;
		}
		
		if(!super.equalProperties(obj)) {
			return false;
		}
		
		TPDRemoteCopyJournal other = (TPDRemoteCopyJournal)obj;
		if(!StringUtils.equals(this.devType, other.devType)) {
			return false;
		}
		if(this.size != other.size) {
			return false;
		}
		
		// If we got this far, then we matched the two objects
		return true;
	}
}
