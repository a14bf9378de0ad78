/*
 * Holds a storage policy's name, UID and list of vvol constraints, with lookup of a constraint by
 * name and a comparison over all three fields.
 */
package com.zennoro.inform.data.vvol;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDStoragePolicy implements TPDUpdateable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name = null;
	private String UID = null;
	
	private List<TPDVvolConstraint> constraints = null;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUID() {
		return UID;
	}
	
	/**
	 * Strips every hyphen from a non-empty UID, so "12-ab-34" is stored as "12ab34"; null and
	 * empty values are stored unchanged.
	 */
	public void setUID(String UID) {
		if (StringUtils.isNotEmpty(UID))
			this.UID = UID.replace("-", "");
		else
			this.UID = UID;
	}
	
	public List<TPDVvolConstraint> getConstraints() {
		return constraints;
	}
	
	public void setConstraints(List<TPDVvolConstraint> constraints) {
		this.constraints = constraints;
	}
	
	/**
	 * Returns the first constraint whose name exactly equals constraintName, or null when the list
	 * is null, empty or has no match.
	 */
	public TPDVvolConstraint getConstraint(String constraintName) {
		
		if (constraints == null || constraints.isEmpty())
			return null;
		
		for (TPDVvolConstraint con : constraints) {
			if (con.getName().equals(constraintName))
				return con;
		}
		
		return null;
	}
	
	@Override
	public boolean equalProperties(Object obj)
	{
	    if (obj == null)
	        return false;
	    if (!(obj instanceof TPDStoragePolicy))
	        return false;
	    
	    TPDStoragePolicy other = (TPDStoragePolicy)obj;
	    
	    if (!StringUtils.equals(name, other.name))
	        return false;
	    
	    if (!StringUtils.equals(UID, other.UID))
	        return false;
	    
	    if (!TPDCompareUtil.equals(constraints, other.constraints))
	        return false;
	    
	    return true;
	}
}
