/*
 * Adds a free-text comments field to TPDBaseObject; callers can start empty, from a name, or from
 * a UID and a parent UID.
 */
package com.zennoro.inform.data.oiu;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * OIU main data class
 * 
 * 
 */
public class TPDOiu extends TPDBaseObject
{
	private static final long serialVersionUID = 1L;
	
	private String comments = null;
	
	public TPDOiu()
	{
		super();
	}
	
	public TPDOiu(String name)
	{
		// Implicitly calls super() first, then sets the inherited name field directly.
		this.name = name;
	}
	
	public TPDOiu(String UID, String parentUID)
	{
		super(UID, parentUID);
	}
	
	public String getComments()
	{
		return comments;
	}
	
	public void setComments(String comments)
	{
		this.comments = comments;
	}
	
}
