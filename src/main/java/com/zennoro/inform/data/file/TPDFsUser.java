/*
 * Holds one file-system user: numeric ID, relative ID string, enabled flag, default group and a
 * list of further groups. The group list can be set directly or rebuilt from space-split tokens,
 * and read back as a list or a CSV string. equalProperties adds these fields to the base-class
 * comparison.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsUser  extends TPDBaseObject {	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts true, so a user counts as enabled unless set otherwise.
	 */
	private boolean enabled = true;
	private long userID = -1;
	private String relativeID = null;
	private String defaultGroup = null;
	private List<String> otherGroups = null;
	
	public boolean isEnabled() {return enabled;}
	public void setEnabled(boolean enabled) {this.enabled = enabled;}
	
	public long getUserID() {return userID;}
	public void setUserID(long uid) {this.userID = uid;}
	
	public String getRelativeID() {return relativeID;}
	public void setRelativeID(String rid) {this.relativeID = rid;}
	
	public String getDefaultGroup() {return defaultGroup;}
	public void setDefaultGroup(String defGroup) {this.defaultGroup= defGroup;}
	
	public List<String> getOtherGroups() {return otherGroups;}
	
	/**
	 * Delegates to TPDStringUtil.getSortedCSVString with a comma separator; otherGroups may still
	 * be null here.
	 */
	public String getOtherGroupsAsString() {
		return TPDStringUtil.getSortedCSVString(otherGroups, ",");
	}	
	
	public void setOtherGroups(List<String> othergroups) {this.otherGroups = othergroups;}
	
	// rejoins group names that arrive split on spaces and wrapped in {}
	public void setOtherGroupsWithStrings(List<String> groups) {
		List<String> othergroups = null;
		if (groups != null) {
			othergroups = new ArrayList<String>();
			boolean partial = false;
			String group = "";
			for (String s : groups) {
				if (s.startsWith("{")) {
					// A single token like "{admins}" is complete on its own, so its closing brace
					// is removed here.
					group = s.substring(1);
					partial = !group.endsWith("}");
					if (!partial) group = group.substring(0, group.length() - 1);
				} else {
					if (partial) {
						group = group + " " + s;
						if (group.endsWith("}")) {
							// Cuts at the first closing brace, so any text after it in the joined
							// token is discarded.
							group = group.substring(0, group.indexOf("}"));
							partial = false;
						} 
					} else {
						group = s;
					}
				}
				// Adds a name only once it is complete, so a partial name waits for its closing
				// token.
				if (!partial) othergroups.add(group);
			}		
		}
		this.otherGroups = othergroups;
	}
	
	/**
	 * Accepts subclasses through instanceof and checks base-class properties first. otherGroups is
	 * compared through TPDCompareUtil.equalsString.
	 */
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDFsUser)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDFsUser other = (TPDFsUser) obj;
		if (this.userID != other.userID) return false;
		if (!StringUtils.equals(relativeID, other.relativeID)) return false;
		if (this.enabled != other.enabled) return false;
		if (!StringUtils.equals(defaultGroup, other.defaultGroup)) return false;
		if (!TPDCompareUtil.equalsString(otherGroups, other.otherGroups)) return false;

		return true;
	}
	
	  @Override
	  public String toString()
	  {
	    StringBuilder buf = new StringBuilder();
	    buf.append("\nFsUser{username=" + getName() + "; userid=" + getUserID() + "; relid=" + getRelativeID());
	    buf.append("; defaultGroup=" + getDefaultGroup() + "; groups=" + getOtherGroups()+ "; enabled=" + isEnabled());
	    buf.append("; ID="+getID() + "; UID="+getUID() + "; parentUID="+getParentUID() + "; arrayUID="+getArrayUID() +"}\n");
		return buf.toString();
	  }
}
