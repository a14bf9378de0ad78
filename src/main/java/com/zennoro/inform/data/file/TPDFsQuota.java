package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsQuota extends TPDBaseObject 
	{
	private static final long serialVersionUID = 1L;
	private String fspName=null;
    private String vfsName=null;
    private TPDFsQuotaType type=null;
    /**
     * Numeric limits and counts use -1 to mean not set, so 0 remains a real value.
     */
    private long key=-1;
    private String keyName=null;
    private String  fstoreName=null;
    private long currentCapacity=-1;
    private long softCapacity=-1;
    private long hardCapacity=-1;
    private String graceCapacity=null;
    private long currentFile=-1;
    private long softFile=-1;
    private long hardFile=-1;
    private String graceFile=null;
    private String health=null;
	
    
    /**
	 * @return the fspName
	 */
	public String getFspName() 
		{
		return fspName;
		}

	/**
	 * @param fspname the fspName to set
	 */
	public void setFspName(String fspname) 
		{
		this.fspName = fspname;
		}

	/**
	 * @return the vfsName
	 */
	public String getVfsName() 
		{
		return vfsName;
		}

	/**
	 * @param vfsname the vfsName to set
	 */
	public void setVfsName(String vfsname) 
		{
		this.vfsName = vfsname;
		}

	/**
	 * @return the type
	 */
	public TPDFsQuotaType getType() 
		{
		return type;
		}

	/**
	 * @param type the type to set
	 */
	public void setType(TPDFsQuotaType type) 
		{
		this.type = type;
		}

	/**
	 * Null clears the type. Matching is against the localized enum text, ignoring case. Any text
	 * that matches neither GROUP nor USER, including a typo, becomes FSTORE.
	 */
	public void setTypeFromString(String type)
		{
		if (type == null)
			this.type = null;
		else if (type.equalsIgnoreCase(TPDFsQuotaType.GROUP.toString()))
			this.type=TPDFsQuotaType.GROUP;
		else if (type.equalsIgnoreCase(TPDFsQuotaType.USER.toString()))
			this.type=TPDFsQuotaType.USER;
		else
			this.type=TPDFsQuotaType.FSTORE;
		}

	/**
	 * @return the key
	 */
	public long getKey() 
		{
		return key;
		}

	/**
	 * @param key the key to set
	 */
	public void setKey(long key) 
		{
		this.key = key;
		}

	/**
	 * @return the keyName
	 */
	public String getKeyName() 
		{
		return keyName;
		}

	/**
	 * @param keyname the keyName to set
	 */
	public void setKeyName(String keyname) 
		{
		this.keyName = keyname;
		}

	/**
	 * @return the fstoreName
	 */
	public String getFstoreName() 
		{
		return fstoreName;
		}

	/**
	 * @param fstorename the fstoreName to set
	 */
	public void setFstoreName(String fstorename) 
		{
		this.fstoreName = fstorename;
		}

	/**
	 * @return the currentCapacity
	 */
	public long getCurrentCapacity() 
		{
		return currentCapacity;
		}

	/**
	 * @param currentCapacity the currentCapacity to set
	 */
	public void setCurrentCapacity(long currentCapacity) 
		{
		this.currentCapacity = currentCapacity;
		}

	/**
	 * @return the softCapacity
	 */
	public long getSoftCapacity() 
		{
		return softCapacity;
		}

	/**
	 * @param softCapacity the softCapacity to set
	 */
	public void setSoftCapacity(long softCapacity) 
		{
		this.softCapacity = softCapacity;
		}

	/**
	 * @return the hardCapacity
	 */
	public long getHardCapacity() 
		{
		return hardCapacity;
		}

	/**
	 * @param hardCapacity the hardCapacity to set
	 */
	public void setHardCapacity(long hardCapacity) 
		{
		this.hardCapacity = hardCapacity;
		}

	/**
	 * @return the graceCapacity
	 */
	public String getGraceCapacity() 
		{
		return graceCapacity;
		}

	/**
	 * @param graceCapacity the graceCapacity to set
	 */
	public void setGraceCapacity(String graceCapacity) 
		{
		this.graceCapacity = graceCapacity;
		}

	/**
	 * @return the currentFile
	 */
	public long getCurrentFile() 
		{
		return currentFile;
		}

	/**
	 * @param currentFile the currentFile to set
	 */
	public void setCurrentFile(long currentFile) 
		{
		this.currentFile = currentFile;
		}

	/**
	 * @return the softFile
	 */
	public long getSoftFile() 
		{
		return softFile;
		}

	/**
	 * @param softFile the softFile to set
	 */
	public void setSoftFile(long softFile) 
		{
		this.softFile = softFile;
		}

	/**
	 * @return the hardFile
	 */
	public long getHardFile() 
		{
		return hardFile;
		}

	/**
	 * @param hardFile the hardFile to set
	 */
	public void setHardFile(long hardFile) 
		{
		this.hardFile = hardFile;
		}

	/**
	 * @return the graceFile
	 */
	public String getGraceFile() 
		{
		return graceFile;
		}

	/**
	 * @param graceFile the graceFile to set
	 */
	public void setGraceFile(String graceFile) 
		{
		this.graceFile = graceFile;
		}

	/**
	 * @return the health
	 */
	public String getHealth() 
		{
		return health;
		}

	/**
	 * @param health the health to set
	 */
	public void setHealth(String health) 
		{
		this.health = health;
		}

	
	/**
	 * Adds the base-object comparison first, then every quota field. The classes must match
	 * exactly, so a subclass is never equal.
	 */
	public boolean equalProperties(Object obj)
		{
		if (obj==null)
			return false;
		
		if (this == obj)
			return true;
		
		if (getClass() != obj.getClass())
			return false;
		final TPDFsQuota other=(TPDFsQuota) obj;
	    return new EqualsBuilder()
	    	   .appendSuper(super.equalProperties(obj))
	    	   .append(fspName, other.fspName)
	    	   .append(vfsName, other.vfsName)
	    	   .append(type, other.type)
	    	   .append(key, other.key)
	    	   .append(keyName, other.keyName)
	    	   .append(fstoreName, other.fstoreName)
	    	   .append(currentFile, other.currentFile)
	    	   .append(hardFile, other.hardFile)
	    	   .append(softFile, other.softFile)
	    	   .append(graceFile, other.graceFile)
	    	   .append(currentCapacity, other.currentCapacity)
	    	   .append(hardCapacity, other.hardCapacity)
	    	   .append(softCapacity, other.softCapacity)
	    	   .append(graceCapacity, other.graceCapacity)
	    	   .append(health, other.health)
	    	   .isEquals();
	    }
	 
	public String toString()
		{
		StringBuilder buf = new StringBuilder();
		// Includes the inherited identifiers, unlike the node and IP classes. The text starts and
		// ends with a newline.
		buf.append("\nFsQuota{type="+getType()+"; fspName="+getFspName()+"; vfsName="+getVfsName()+"; keyName="+getKeyName()+"; key="+getKey());
		buf.append("; fstore="+getFstoreName()+"; filesCur="+getCurrentFile()+"; hardFile="+getHardFile());
		buf.append("; softFile="+getSoftFile()+"; graceFile="+getGraceFile()+"; sizeCur="+getCurrentCapacity());
		buf.append("; softCapacity="+getSoftCapacity()+"; hardCapacity="+getHardCapacity()+"; graceCapacity="+getGraceCapacity());
		buf.append("; health="+getHealth());
		buf.append("; ID="+getID()+"; UID="+getUID()+"; parentUID="+getParentUID()+"; arrayUID="+getArrayUID()+"}\n");
		return buf.toString();
		}
    
    
	}
