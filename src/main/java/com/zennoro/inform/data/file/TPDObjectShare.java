package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <summary>
 * <p> 
 * Class to hold information about an Object share
 * In case we want to serialise to Jackson
 * we want all JSON to have a "@class" entry - this allows for polymorphic gets/deletes
 * on the Engine
 * <p>
 * </summary> 
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDObjectShare extends TPDFileShare
{
  private static final long serialVersionUID = 1L;

  private String urlPath = null;
  private boolean ssl = false;

  /**
   * The protocol is fixed to OBJECT in both constructors, so a share built either way reports the
   * same protocol.
   */
  public TPDObjectShare() {
    super();
    setProtocol(TPDFileShareProtocol.OBJECT);
  }

  /**
   * <summary>
   * Constructs a new share from an ID
   * </summary>
   * <param name="UID">The UID to generate this new share under</param>
   * <param name="parentUID">The parent UID which is the array</param>
   */    
  public TPDObjectShare(String UID,String parentUID){
    super(UID,parentUID);
    setProtocol(TPDFileShareProtocol.OBJECT);   
  }
  
  public String getUrlPath() {
    return urlPath;
  }

  public void setUrlPath(String urlPath) {
    this.urlPath = urlPath;
  }

  public boolean isSsl() {
    return ssl;
  }

  public void setSsl(boolean ssl) {
    this.ssl = ssl;
  }

  /**
   * Only an instance of exactly this class can match; a subclass fails the getClass check.
   */
  @Override
  public boolean equalProperties(Object obj)
  {
    if (obj == null) { return false; }
    if (this == obj) { return true; }
    if (getClass() != obj.getClass()) { return false; }
    TPDObjectShare other = (TPDObjectShare) obj;
    
    return new EqualsBuilder()
    .appendSuper(super.equalProperties(obj))
    .append(urlPath, other.urlPath)
    .append(ssl, other.ssl)
    .isEquals();
  }

  @Override
  public String toString(){
    StringBuilder buf = new StringBuilder();
    
    buf.append("\nObjShare{" 
        + "name=" + getShareName() 
        + "; fsp=" + getFspName() 
        + "; vfs=" + getVfsName() );
    
    buf.append("; fstore=" + getFstoreName()
        +"; sharedir=" + getShareDir() 
        + "; comment=" + getComment());
    
    buf.append("; urlpath=" + getUrlPath() 
        + "; ssl=" + isSsl() 
        + "; uuid=" + getUuid()) ;      
    
    buf.append("; ID=" + getID() 
        + "; UID=" + getUID() 
        + "; parentUID=" + getParentUID() 
        + "; arrayUID=" + getArrayUID() 
        + "}"
        + "\n");
    
    return buf.toString();
  }

}
