/*
 * Holds a snapshot's fsp, vfs and fstore names and its creation time. equalProperties matches only
 * the exact same class and folds the base class's own comparison in before these four fields.
 * toString adds base-class values such as name and IDs.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsSnap extends TPDBaseObject 
	{
	private static final long serialVersionUID = 1L;

	private String fspName = null;
	private String vfsName = null;
	private String fstoreName= null;	
	/**
	 * Stays null until set; toString then prints "null", otherwise Calendar's own text.
	 */
	private Calendar createTime=null;
	
	
	/**
	 * @return the fspName
	 */
	public String getFspName() 
		{
		return fspName;
		}

	/**
	 * @param fspName the fspName to set
	 */
	public void setFspName(String fspName) 
		{
		this.fspName = fspName;
		}

	/**
	 * @return the vfsName
	 */
	public String getVfsName() 
		{
		return vfsName;
		}

	/**
	 * @param vfsName the vfsName to set
	 */
	public void setVfsName(String vfsName) 
		{
		this.vfsName = vfsName;
		}
	
	/**
	 * @return the createTime
	 */
	public Calendar getCreateTime() 
		{
		return createTime;
		}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Calendar createTime) 
		{
		this.createTime = createTime;
		}
	
	/**
	 * @return the fstoreName
	 */
	public String getFstoreName() 
		{
		return fstoreName;
		}

	/**
	 * @param fsName the fstoreName to set
	 */
	public void setFstoreName(String fsName) 
		{
		this.fstoreName = fsName;
		}
	
	public boolean equalProperties(Object obj)
	    {
		if (obj==null)
			return false;
		if (this == obj)
			return true;
		// Exact class match, so a subclass instance with equal fields still never matches, unlike
		// the instanceof check in TPDFsNtp.
		if (getClass() != obj.getClass())
			return false;
		final TPDFsSnap other=(TPDFsSnap) obj;
	    // Calendar.equals compares the time zone and calendar settings as well as the instant, so
	    // the same moment in two zones counts as different.
	    return new EqualsBuilder()
	    	   .appendSuper(super.equalProperties(obj))
	    	   .append(fspName, other.fspName)
	    	   .append(vfsName, other.vfsName)
	    	   .append(fstoreName, other.fstoreName)
	    	   .append(createTime, other.createTime)
	    	   .isEquals();
	    }
	
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		// The string starts and ends with a newline.
		buf.append("\nFsSnap{name="+getName()+"; fspName="+getFspName()+"; vfsName="+getVfsName());
		buf.append("; fstoreName="+getFstoreName()+"; createTime="+getCreateTime());
		buf.append("; ID="+getID()+"; UID="+getUID()+"; parentUID="+getParentUID()+"; arrayUID="+getArrayUID()+"}\n");
		return buf.toString();
		}
	
	}
