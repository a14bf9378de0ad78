package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <summary>
 * <p>
 * Class to hold the metadata of an NFS share In case we want to serialise to Jackson we want all
 * JSON to have an entry "@class" entry - this allows for polymorphic gets/deletes on the Engine
 * </p>
 * </summary>
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDNfsShare extends TPDFileShare
{
  private static final long serialVersionUID = 1L;
    
  private TPDNfsOptions     options          = null;
  private String            sharePath        = null;
  private List<String>      clients          = null;

  public TPDNfsShare()
  {
    super();
    setProtocol(TPDFileShareProtocol.NFS);
  }

  /**
   * <summary>
   * Constructs a new share
   * </summary>
   * <param name="UID">The UID to generate this new share under</param>
   * <param name="parentUID">The parent UID which is the array</param>
   */
  public TPDNfsShare(String UID, String parentUID)
  {
    super(UID, parentUID);
    setProtocol(TPDFileShareProtocol.NFS);
  }

  /**
   * sets the options from a TPDNfsOptions
   * 
   * @param options
   */
  public void setOptions(TPDNfsOptions options)
  {
    this.options = options;
  }

  /**
   * sets the options from a string array
   * 
   * @param optionsin
   */
  public void setOptionsFromStringArray(List<String> optionsin)
  {
    // A null or empty list leaves the current options untouched.
    if (optionsin != null && !optionsin.isEmpty()){

      // Construct options string from list to CSString
      String optionstr = new String();
      for (String option : optionsin){
        optionstr += option + ",";
      }
      // Drops the trailing comma before the string is parsed into TPDNfsOptions.
      optionstr = optionstr.substring(0, optionstr.length() - 1);
      setOptionsFromString(optionstr);
    }
  }

  /**
   * 
   * @return options
   */
  public TPDNfsOptions getOptions()
  {
    return options;
  }

  /**
   * sets the sharing path
   * 
   * @param sharepath
   */
  public void setSharePath(String sharepath)
  {
    this.sharePath = sharepath;
  }

  /**
   * gets the sharing path
   * 
   * @return sharepath
   */
  public String getSharePath()
  {
    return sharePath;
  }

  /**
   * sets the clients attached to this share
   * 
   * @param clients list of clients
   */
  public void setClients(List<String> clients)
  {
    this.clients = clients;
  }

  public void setClientsWithString(String clients)
  {
    // Throws on a null argument. Each client is trimmed, e.g. "a, b" gives ["a","b"].
    String myClients[] = clients.split(",");
    this.clients = new ArrayList<String>();
    for (String client : myClients)
    {
      client = client.trim();
      this.clients.add(client);
    }
  }

  /**
   * gets the clients attached to this share
   * 
   * @return clients
   */
  public List<String> getClients()
  {
    return clients;
  }

  /**
   * The string form is sorted, while the list itself keeps its order.
   */
  public String getClientsAsString()
  {
    return TPDStringUtil.getSortedCSVString(clients, ",");
  }

  /**
   * gets the options as a string
   * 
   * @return optionsasstring
   */
  public String getOptionsAsString()
  {
    if (options != null)
    {
      return options.getOptions();
    }
    return "";
  }

  /**
   * 
   * @param options
   */

  public void setOptionsFromString(String options)
  {
    this.options = new TPDNfsOptions(options);
  }

  @Override
  public boolean equalProperties(Object obj)
  {
    if (obj == null) { return false; }
    if (this == obj) { return true; }
    if (getClass() != obj.getClass()) { return false; }
    TPDNfsShare other = (TPDNfsShare) obj;

    // The client list is compared by order, although the string form is sorted. Options use
    // equalProperties, and two null options count as equal.
    return new EqualsBuilder()
    .appendSuper(super.equalProperties(obj))
    .append(sharePath, other.sharePath)
    .append(clients, other.clients)
    .appendSuper(options == null ? other.options == null : options.equalProperties(other.options))
    .isEquals();
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();

    buf.append("\nNfsShare{" + "name=" + getName() + "; fsp=" + getFspName() + "; vfs=" + getVfsName());
    buf.append("; fstore=" + getFstoreName() + "; dir=" + getShareDir());
    buf.append("; path=" + getSharePath() + "; comment=" + getComment());
    buf
        .append("; options=" + getOptionsAsString() + "; clients=" + getClientsAsString());
    buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID="
        + getArrayUID() + "}" + "\n");
    return buf.toString();
  }
}
