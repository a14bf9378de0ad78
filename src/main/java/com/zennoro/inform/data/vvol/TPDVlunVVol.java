/*
 * A vlun type for vvols that adds no fields; its comparison requires the other object to be this
 * type and then defers to the parent.
 */
package com.zennoro.inform.data.vvol;

import com.zennoro.inform.data.provisioning.TPDVlun;

public class TPDVlunVVol extends TPDVlun
{
	private static final long serialVersionUID = 1L;

	public TPDVlunVVol() 
	{
		super();
	}
	
	public TPDVlunVVol(String UID, String parentUID) 
	{
		super(UID, parentUID);
	}

	@Override
	public boolean equalProperties(Object obj)
	{
	    if (obj == null)
	        return false;
	    if (!(obj instanceof TPDVlunVVol))
	        return false;
	    return super.equalProperties(obj);
	}
}
