/*
 * Holds one user-mapping rule made of a source user, a mapping operator and a target user.
 * equalProperties looks only at these three strings and accepts subclasses. equals also requires
 * the exact class and base-class equality, and hashCode mixes in the same parts so equal entries
 * hash alike. compareTo orders entries by source, then operator, then target.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsUsermapEntry extends TPDBaseObject implements Comparable {	
	private String sourceUser = null;
	private String mappingOperator = null;
	private String targetUser = null;
	
	public String getSourceUser() {return sourceUser;}
	public void setSourceUser(String sourceUser) {this.sourceUser = sourceUser;}

	public String getMappingOperator() {return mappingOperator;}
	public void setMappingOperator(String mappingOperator) {this.mappingOperator = mappingOperator;}
	
	public String getTargetUser() { return targetUser; }
	public void setTargetUser(String targetUser) { this.targetUser = targetUser; }

	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDFsUsermapEntry)) {
			return false;
		}
		TPDFsUsermapEntry other = (TPDFsUsermapEntry) obj;
		if (!StringUtils.equals(sourceUser, other.sourceUser)) return false;
		if (!StringUtils.equals(mappingOperator, other.mappingOperator)) return false;
		if (!StringUtils.equals(targetUser, other.targetUser)) return false;
		
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (obj == null) {return false;}
	    if (obj.getClass() != getClass()) {return false;}
	    if (!super.equals(obj)) return false;
	    TPDFsUsermapEntry other = (TPDFsUsermapEntry) obj;
	    return Objects.equals(this.sourceUser, other.sourceUser) && Objects.equals(this.mappingOperator, other.mappingOperator) && Objects.equals(this.targetUser, other.targetUser);
	}
	
	@Override
	public int hashCode() {
		return  Objects.hash(super.hashCode(),sourceUser, mappingOperator, targetUser);
	}
	
	@Override
	public int compareTo(Object obj) {
		TPDFsUsermapEntry other = (TPDFsUsermapEntry) obj;
		int i = sourceUser.compareTo(other.sourceUser);
		if (i != 0) return i;
		i = mappingOperator.compareTo(other.mappingOperator);
		if (i != 0) return i;
		i = targetUser.compareTo(other.targetUser);
		return i;
	}
	
	  @Override
	  public String toString()
	  {
	    StringBuilder buf = new StringBuilder();
	    buf.append("FsUsermapEntry{sourceUser=" + getSourceUser() + "; mappingOperator=" + getMappingOperator() + "; targetUser=" + getTargetUser());
		buf.append("}");
		return buf.toString();
	  }
}
