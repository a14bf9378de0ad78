package com.zennoro.inform.data.objset.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

/**
 * 
 * @see {@link TPDObjectSet} 
 * Used to create a new command
 *
 */
public class TPDCreateObjectSet extends TPDObjectSetOp
{
	private static final long serialVersionUID = -4938490115386246713L;
	
	private String comment = null;
	private String[] objectsAdd = null;
	private String domainName = null;
	
	/**
	 * Constructor
	 * @param name - Name of Object Set
	 * @param domainName
	 * @param type - Type of Objects in Object Set
	 * @param comment - Optional Comment/Description
	 * @param objectsAdd - Array with names of objects to add
	 */
	public TPDCreateObjectSet(String name, String domainName, TPDOpXlatType type, String comment, String[] objectsAdd)
	{
		// Name is handed to the base operation; the object type is kept by TPDObjectSetOp. Null
		// values are stored as given, with no checks.
		super(name, type);
		this.domainName = domainName;
		this.comment =  comment;
		// The array is kept by reference, so later changes by the caller show through
		// getObjectsAdd.
		this.objectsAdd = objectsAdd;
	}
	
	/**
	 * Set Object Set Comment
	 * @param comment - new comment
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	/**
	 * Set Object Set Objects To Add
	 * @param objectsAdd - array of Object Names
	 */
	public void setObjectsAdd(String[] objectsAdd)
	{
		this.objectsAdd = objectsAdd;
	}
	
	/**
	 * Set Domain Name
	 * @param name
	 */
	public void setDomainName(String name)
	{
		this.domainName = name;
	}
	
	/**
	 * Get Comment
	 * @return
	 */
	public String getComment()
	{
		return comment;
	}
	
	/**
	 * Get Objects to Add to Object Set
	 * @return
	 */
	public String[] getObjectsAdd()
	{
		return objectsAdd;
	}
	
	/**
	 * Get Domain Name
	 * @return
	 */
	public String getDomainName()
	{
		return domainName;
	}
	
}
