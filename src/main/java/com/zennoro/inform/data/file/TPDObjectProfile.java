/*
 * Holds the connection settings of an object profile: keep-alive, client limit, plain and SSL port
 * lists, and read and write block sizes. Numeric settings use -1 to mean unset. The port setters
 * copy their input, and equalProperties and toString combine these fields with the base object's.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDObjectProfile extends TPDBaseObject
{

  private static final long serialVersionUID = -2491496296431698865L;

  /**
   *  Keep-alive setting for client connections
   */
  private boolean keepAlive = false;
  

  /**
   * keep-alive timeout
   * -1 when not set
   */
  private int keepAliveTimeout = -1;

  /**
   * maximum number of clients
   * -1 when not set
   */
  private int maxClients = -1;

  /**
   * Ports to use for connections
   */
  private List<String> ports = null;

  /**
   * Ports to use for SSL connections
   */
  private List<String> sslPorts = null;

  /**
   * write blocksize
   */
  private int wBlockSize = -1;
  
  /**
   * Read blocksize
   */
  private long rBlockSize = -1l;

  public boolean getKeepAlive()
  {
    return keepAlive;
  }

  public void setKeepAlive(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
  }

  public int getKeepAliveTimeout()
  {
    return keepAliveTimeout;
  }

  public void setKeepAliveTimeout(int keepAliveTimeout)
  {
    this.keepAliveTimeout = keepAliveTimeout;
  }

  public int getMaxClients()
  {
    return maxClients;
  }

  public void setMaxClients(int maxClients)
  {
    this.maxClients = maxClients;
  }

  /**
   * Returns the stored list itself, not a copy.
   */
  public List<String> getPorts()
  {
    return ports;
  }

  public void setPorts(List<String> ports)
  {
    // Copies the given list into a new ArrayList, so later changes to the caller's list do not
    // reach this profile; a null or empty list is stored as null, so a profile given an empty list
    // equals one given null.
    if (ports != null && !ports.isEmpty()){
      this.ports = new ArrayList<String>();
      for (String port : ports) {
        this.ports.add(port);
      }
    } else {
      this.ports = null;
    }
  }

  public List<String> getSslPorts()
  {
    return sslPorts;
  }

  /**
   * Follows the same copy and empty-to-null rule as setPorts.
   */
  public void setSslPorts(List<String> sslports){
    if (sslports != null && !sslports.isEmpty()){
      this.sslPorts = new ArrayList<String>();
      for (String sslport : sslports) {
        this.sslPorts.add(sslport);
      }
    } else {
      this.sslPorts = null;
    }
  }

  public int getWBlockSize()
  {
    return wBlockSize;
  }

  public void setWBlockSize(int wBlockSize)
  {
    this.wBlockSize = wBlockSize;
  }

  /**
   * The read block size is a long while the write block size is an int, so only the read size can
   * hold values above Integer.MAX_VALUE.
   */
  public long getRBlockSize(){
    return rBlockSize;
  }

  public void setRBlockSize(long rBlockSize){
    this.rBlockSize = rBlockSize;
  }

  @Override
  public boolean equalProperties(Object obj)
  {
    if (obj == null) { return false; }
    if (this == obj) { return true; }
    if (getClass() != obj.getClass()) { return false; }
    TPDObjectProfile other = (TPDObjectProfile) obj;
    
    // Port lists compare in order, so ports [80, 443] and [443, 80] make two profiles unequal, and
    // an unset -1 value differs from any set one.
    return new EqualsBuilder()
    .appendSuper(super.equalProperties(obj))
    .append(keepAlive, other.keepAlive)
    .append(keepAliveTimeout, other.keepAliveTimeout)
    .append(maxClients, other.maxClients) 
    .append(ports, other.ports) 
    .append(sslPorts, other.sslPorts) 
    .append(rBlockSize, other.rBlockSize) 
    .append(wBlockSize, other.wBlockSize)
    .isEquals();
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    
    buf.append("\nObjProfile{" + "name=" + getName()
    + "; keepAlive=" + keepAlive + "; keepAliveTimeout=" + keepAliveTimeout);
    // Port lists print through List.toString, e.g. "[80, 8080]", or as "null" when unset.
    buf.append("; maxClients=" + maxClients + "; ports=" + getPorts() 
    + "; sslPorts="+ getSslPorts());
    buf.append("; rblocksize=" + rBlockSize 
    + "; wblocksize=" + wBlockSize );    
    buf.append("; ID=" + getID() + "; UID=" + getUID() 
    + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}"
    + "\n");
    
    return buf.toString();
  }  
}
