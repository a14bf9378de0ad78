/*
 * Describes one file store: the pool, virtual file server and store names, a uuid, a comment and a
 * security mode with an error-suppression flag. The mode is set either from the enum directly or
 * parsed from text. equalProperties checks the inherited properties first, then each local field
 * in turn, and stops at the first difference.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFileStore extends TPDBaseObject implements Shadowable {
	
	private static final long serialVersionUID = 1;
	
	private String fspName = null;
	private String vfsName = null;
	private String fstoreName = null;
  private String comment = null;
  private String uuid = null;
  /**
   * Null when unset or when setSecModeFromString finds no match.
   */
  private TPDFileStoreSecurityMode secmode = null;
  private boolean secoperrorsuppression = false;
	
  
	public String getFspName() {
		return fspName;
	}
	
	public void setFspName(String fspName) {
		this.fspName = fspName;
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsName) {
		this.vfsName = vfsName;
	}

	public String getFstoreName() {
		return fstoreName;
	}

	public void setFstoreName(String fstoreName) {
		this.fstoreName = fstoreName;
	}

  public String getComment() {
	  return comment;
  }

  public void setComment(String comment) {
	  this.comment = comment;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public TPDFileStoreSecurityMode getSecurityMode() {
    return secmode;
  }

  public void setSecurityMode(TPDFileStoreSecurityMode secmode) {
    this.secmode = secmode;
  }
  
  /**
   * Matches case-insensitively against each mode's toString, which the enum resolves through
   * TPDI18N under a key such as "TPDFileStoreSecurityMode.NTFS", so the accepted text is whatever
   * that lookup returns; any other text stores null. A null argument throws NullPointerException.
   */
  public void setSecModeFromString(String secmode) {
    if (secmode.equalsIgnoreCase(TPDFileStoreSecurityMode.NTFS.toString())) {
      this.secmode = TPDFileStoreSecurityMode.NTFS;
    } else if (secmode.equalsIgnoreCase(TPDFileStoreSecurityMode.LEGACY.toString())) {
      this.secmode = TPDFileStoreSecurityMode.LEGACY;
    } else if (secmode.equalsIgnoreCase(TPDFileStoreSecurityMode.POSIX.toString())) {
      this.secmode = TPDFileStoreSecurityMode.POSIX; 
    } else {
      this.secmode = null;
    }
  }
  
  public boolean isSecOpErrorSuppression() {
    return secoperrorsuppression;
  }

  public void setSecOpErrorSuppression(boolean secoperrorsuppression) {
    this.secoperrorsuppression = secoperrorsuppression;
  }
	
	@Override
	public String getDisplayName() {
		return fstoreName;
	}
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}	
		
		if (!(obj instanceof TPDFileStore)) {
			return false;
		}
		
		if (!super.equalProperties(obj)) {
			return false;
		}	
		
		TPDFileStore other = (TPDFileStore) obj;
				
		if (!StringUtils.equals(name, other.name)) {
			return false;
		}
		
		if (!StringUtils.equals(fspName, other.fspName)) {
			return false;
		}
		
		if (!StringUtils.equals(vfsName, other.vfsName)) {
			return false;
		}
	
		if (!StringUtils.equals(fstoreName, other.fstoreName)) {
			return false;
		}
		
    if (!StringUtils.equals(comment, other.comment)) {
      return false;
    }
    
    // Health is compared by identity, so both sides must report the same constant.
    if (getOverallState() != other.getOverallState()) {
      return false;
    }    
    
    if (!StringUtils.equals(uuid, other.uuid)) {
      return false;
    }
    
    if (secmode != other.secmode) {
      return false;
    }
    
    if (secoperrorsuppression != other.secoperrorsuppression) {
      return false;
    }
    
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("\nFileStore{name=" + getName() + "; fst=" + getFstoreName() + "; vfs=" + getVfsName() + "; fsp=" + getFspName());
		buf.append("; health=" + getOverallState() + "; comment=" + getComment() + "; uuid=" + getUuid());
		buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}\n");
		return buf.toString();
	}
	
}
