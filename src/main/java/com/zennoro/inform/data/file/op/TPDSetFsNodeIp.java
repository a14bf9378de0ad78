package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Holds the virtual IP settings for one file node; only the VLAN tag is optional.
 */
public class TPDSetFsNodeIp extends TPDBaseOp{

  /**
   * generated serial version id  
   */
  private static final long serialVersionUID = -988320091983092020L;
    
  /**
   * File Node ID (-node)
   */
  private Integer node=null;
  
  /**
   * File Node virtual IP address (-ip_address)
   */
  private String ipAddress=null;
  
  /**
   * File Node virtual IP address subnet mask (-subnet_mask)
   */
  private String subnetMask=null;
  
  /**
   * VLAN Tag for the virtual IP address (-vlan_tag) (optional)
   */
  private Integer vlanTag=null;

  /**
   * All fields stay null until set through setters.
   */
  public TPDSetFsNodeIp() { }

  /**
   * The VLAN tag may be null to leave it out; the node, address and mask are stored without
   * checks.
   */
  public TPDSetFsNodeIp(Integer node,String ipaddress,String subnetmask,Integer vlantag)
  {
    this.node=node;
    this.ipAddress=ipaddress;
    this.subnetMask=subnetmask;
    this.vlanTag=vlantag;
  }

  public Integer getNode()
  {
    return node;
  }

  public void setNode(Integer node)
  {
    this.node = node;
  }

  public String getIpAddress()
  {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

  public String getSubnetMask()
  {
    return subnetMask;
  }

  public void setSubnetMask(String subnetMask)
  {
    this.subnetMask = subnetMask;
  }

  /**
   * Null means no VLAN tag is given.
   */
  public Integer getVlanTag()
  {
    return vlanTag;
  }

  public void setVlanTag(Integer vlanTag)
  {
    this.vlanTag = vlanTag;
  }
  
}
