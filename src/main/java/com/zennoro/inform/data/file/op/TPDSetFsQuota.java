package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.file.TPDFsQuotaType;

/**
 * Describes a quota change for a user, a group or an fstore within one virtual file server.
 */
public class TPDSetFsQuota extends TPDDomainOp{
  
  
  /**
   * serial version id
   */
  private static final long serialVersionUID=1l;
  
  /**
   * Create, modify or delete quota for user (-<username/uid> name) or group 
   * (-<groupname/gid> name) or fstore (-fstore name)
   */
  private TPDFsQuotaType type=null;
  
  /**
   * File System Policy name
   */
  private String fspname=null;
  
  /**
   * Virtual file server name
   */
  private String vfsname=null;
  
  /**
   * object key
   */
  private String key=null;
  
  /**
   * Create, modify or delete soft capacity quota in bytes
   */
  private Long softCapacity=null;
  
  /**
   * Create, modify or delete hard capacity quota in bytes
   */
  private Long hardCapacity=null;
  
  /**
   * Create, modify or delete soft inode quota
   */
  private Long softFile=null;
  
  /**
   * Create, modify or delete hard inode quota
   */
  private Long hardFile=null;
  
  /**
   * Clear soft capacity quota grace period (-clear)
   */
  private Boolean clear=null;
  
  /**
   * Delete the quota parameters associated with a UID (-uid, -gid) instead of 
   * a username or groupname when deleting quotas.
   */
  private Boolean deleteById=null;
  
  /**
   * Archive file containing quota definitions
   */
  private String archiveFile=null;
  
  /**
   * Leaves the parent key unset, unlike the full constructor.
   */
  public TPDSetFsQuota() { }

  
  public TPDSetFsQuota(TPDFsQuotaType type,String fspname,String vfsname,
      String key,Long softBlock,Long hardBlock,Long softInode,Long hardInode)
  {
    // The parent key joins policy, server and object key with underscores, for example
    // "fsp1_vfs1_alice"; a request with no key (all quotas of a server) has no name.
    super(key==null ? null : fspname+"_"+vfsname+"_"+key,null);
    this.type=type;
    this.fspname=fspname;
    this.vfsname=vfsname;
    this.key=key;
    // Parameter names speak of blocks and inodes, but the values fill the capacity (bytes) and
    // file-count fields.
    this.softCapacity=softBlock;
    this.hardCapacity=hardBlock;
    this.softFile=softInode;
    this.hardFile=hardInode;
  }


  public TPDFsQuotaType getType()
  {
    return type;
  }
  
  /**
   * Maps the quota type to its command option. For groups and users, the id forms are chosen only
   * when deleteById is true; a null deleteById counts as false.
   */
  public String getTypeAsString()
  {
    // A request with no type (all quotas of a server) names no option.
    if(type==null)
      return null;
    switch(type)
    {
    case FSTORE:
      return "-fstore";
    case GROUP:
      if(deleteById!=null && deleteById)
        return "-gid";
      else
        return "-groupname";
    case USER:
      if(deleteById!=null && deleteById)
        return "-uid";
      else
        return "-username";
    // An unrecognised type gives an empty string rather than an option.
    default:
      return "";
    }
  }


  public void setType(TPDFsQuotaType type)
  {
    this.type = type;
  }


  public String getFspName()
  {
    return fspname;
  }


  public void setFspName(String fspname)
  {
    this.fspname = fspname;
  }

  
  public String getVfsName()
  {
    return vfsname;
  }
  
  public void setVfsName(String vfsname)
  {
    this.vfsname = vfsname;
  }

  public String getKey()
  {
    return key;
  }


  public void setKey(String key)
  {
    this.key = key;
  }


  public Long getSoftCapacity()
  {
    return softCapacity;
  }


  public void setSoftCapacity(Long softCapacity)
  {
    this.softCapacity = softCapacity;
  }


  public Long getHardCapacity()
  {
    return hardCapacity;
  }


  public void setHardCapacity(Long hardCapacity)
  {
    this.hardCapacity = hardCapacity;
  }


  public Long getSoftFile()
  {
    return softFile;
  }


  public void setSoftFile(Long softFile)
  {
    this.softFile = softFile;
  }


  public Long getHardFile()
  {
    return hardFile;
  }


  public void setHardFile(Long hardFile)
  {
    this.hardFile = hardFile;
  }

  public Boolean getClear()
  {
    return clear;
  }


  public void setClear(Boolean clear)
  {
    this.clear = clear;
  }


  public String getArchiveFile()
  {
    return archiveFile;
  }


  public void setArchiveFile(String archiveFile)
  {
    this.archiveFile = archiveFile;
  }


  public Boolean getDeleteById()
  {
    return deleteById;
  }


  public void setDeleteById(Boolean deleteById)
  {
    this.deleteById = deleteById;
  }


  
}
