/*
 * Maps a host OS persona onto the inherited name and ID fields. The OS name and persona ID
 * therefore live where the base class keeps them and take part in its comparison and copying.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.CLASS,  
		include = JsonTypeInfo.As.PROPERTY,  
		property = "@class")  
public class TPDHostOsPersona extends TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;
	
	public TPDHostOsPersona() {
	}
	
	public String getHostOsName() {
		return getName();
	}
	
	public void setHostOsName(String hostOsName) {
		setName(hostOsName);
	}
	
	public long getPersonaId() {
		return getID();
	}
	
	public void setPersonaId(long personaId) {
		setID(personaId);
	}
	
	@Override
	public boolean equalProperties(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof TPDHostOsPersona)) {
			return false;
		}
		if (!super.equalProperties(object)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a new instance and lets the base class copy its fields into it. This class declares
	 * no other instance fields that would need copying.
	 */
	public TPDHostOsPersona copy() {
		TPDHostOsPersona copy = new TPDHostOsPersona();
		super.copy(copy);
		
		return copy;
	}
}
