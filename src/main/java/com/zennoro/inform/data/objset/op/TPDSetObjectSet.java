package com.zennoro.inform.data.objset.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

/**
 * Used to set/modify values of an already existing Object Set
 * 
 * 
 * 
 */
public class TPDSetObjectSet extends TPDCreateObjectSet
{
	private static final long serialVersionUID = 5224234490518080675L;
	
	private String newName = null;
	private String[] objectsRemove = null;
	
	/**
	 * Constructor
	 * @param name - Name of Object Set
	 * @param type
	 * @param comment - Comment/Description (Can be empty String)
	 * @param newName
	 * @param objectsAdd
	 * @param objectsRemove
	 */
	public TPDSetObjectSet(String name, TPDOpXlatType type,
			String comment, String newName, String[] objectsAdd,
			String[] objectsRemove)
	{
		// Domain name is always passed as null here, so getDomainName returns null unless
		// setDomainName is called later.
		super(name, null, type, comment, objectsAdd);
		
		this.newName = newName;
		// Null means nothing to remove; the array is stored by reference, not copied.
		this.objectsRemove = objectsRemove;
	}
	
	/**
	 * Set New Name of Object Set
	 * @param newName - New Object Set Name
	 */
	public void setNewName(String newName)
	{
		this.newName = newName;
	}
	
	/**
	 * Set Object to  remove from Set
	 * @param objectsRemove - Array of objects to be removed from Object Set
	 */
	public void setObjectsRemove(String[] objectsRemove)
	{
		this.objectsRemove = objectsRemove;
	}
	
	public String getNewName()
	{
		return newName;
	}
	
	public String[] getObjectsRemove()
	{
		return objectsRemove;
	}
}
