package com.zennoro.inform.data.port;

import org.apache.commons.lang3.StringUtils;

/**
 * This class defines the generic attributes of a LAN interface, and ip parameters used on the interface.
 */
public abstract class TPDEthPort extends TPDPort {

  private static final long serialVersionUID = 1L;
  private static final int JUMBO_MTU = 9000;

  /**
  *  the ip-address currently in use in the lan port.
  */
  private String activeIPAddress = null;
 /**
  *  the ip-mask currently in use in the lan port.
  */
  private String activeSubnetMask = null;
 /**
  *  the ip-gw currently in use in the lan port.
  */
  private String activeGatewayAddress = null;
 /**
  *  the mac-address of the port.
  */
  private String macAddress = null;
 /**
  *  the mtu currently in use in the lan port.
  */
  private int activeMTU = -1; 
  
  public TPDEthPort() {
    super();
  }
 
  public TPDEthPort(String uid, String pUid) {
    super(uid, pUid);
  }

  /**
   * Setter for the property {@link #activeIPAddress}.
   * 
   * @param activeIPAddress
   *          {@link #activeIPAddress}
   */
  public void setActiveIPAddress(final String activeIPAddress) {
    this.activeIPAddress = activeIPAddress;
  }

  /**
   * Setter for the property {@link #activeSubnetMask}.
   * 
   * @param activeSubnetMask
   *          {@link #activeSubnetMask}
   */
  public void setActiveSubnetMask(final String activeSubnetMask) {
    this.activeSubnetMask = activeSubnetMask;
  }

  /**
   * Setter for the property {@link #activeGatewayAddress}.
   * 
   * @param activeGatewayAddress
   *          {@link #activeGatewayAddress}
   */
  public void setActiveGatewayAddress(final String activeGatewayAddress) {
    this.activeGatewayAddress = activeGatewayAddress;
  }

  /**
   * Setter for the property {@link #macAddress}.
   * 
   * @param macAddress
   *          {@link #macAddress}
   */
  public void setMACAddress(final String macAddress) {
    this.macAddress = macAddress;
  }

  /**
   * Setter for the property {@link #activeMTU}.
   * 
   * @param activeMTU
   *          {@link #activeMTU}
   */
  public void setActiveMTU(final int activeMTU) {
    this.activeMTU = activeMTU;
  }
  
  /**
   * Getter for the property {@link #activeIPAddress}.
   * 
   * @return {@link #activeIPAddress}
   */
  public String getActiveIPAddress() {
    return activeIPAddress;
  }

  /**
   * Getter for the property {@link #activeSubnetMask}.
   * 
   * @return {@link #activeSubnetMask}
   */
  public String getActiveSubnetMask() {
    return activeSubnetMask;
  }

  /**
   * Getter for the property {@link #activeGatewayAddress}.
   * 
   * @return {@link #activeGatewayAddress}
   */
  public String getActiveGatewayAddress() {
    return activeGatewayAddress;
  }

  /**
   * Getter for the property {@link #macAddress}.
   * 
   * @return {@link #macAddress}
   */
  public String getMACAddress() {
    return macAddress;
  }

  /**
   * Getter for the property {@link #activeMTU}.
   * 
   * @return {@link #activeMTU}
   */
  public int getActiveMTU() {
    return activeMTU;
  }
 
  /**
   * A port counts as configured once it has both an address and a mask; the gateway is optional.
   */
  public boolean isConfigured() {
      return (this.activeIPAddress != null && this.activeSubnetMask != null);
  }
  /**
   * Only exactly 9000 counts as jumbo; larger MTUs return false.
   */
  public static boolean isJumbo(int mtu) {
      return (mtu == JUMBO_MTU);
  }

  /**
   * Checks for the types being equal, then use the supplied comparison fields to check equality.
   * Compare all properties of node except the "id" of the object
   * @param obj the object to compare too.
   * @return true if all the properties match, else false.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;

    if (!(obj instanceof TPDEthPort))
      return false;

    // The port-level fields are checked first, then every LAN field, including the MTU and the
    // MAC. String fields are compared with null allowed.
    if (!super.equalProperties(obj))
      return false;

    TPDEthPort other = (TPDEthPort) obj;

    if (!StringUtils.equals(this.activeIPAddress, other.activeIPAddress))
      return false;
    
    if (!StringUtils.equals(this.activeSubnetMask, other.activeSubnetMask))
      return false;
      
    if (!StringUtils.equals(this.activeGatewayAddress, other.activeGatewayAddress))
      return false;
      
    if (!StringUtils.equals(this.macAddress, other.macAddress))
      return false;
      
    if (this.activeMTU != other.activeMTU)
      return false;
      
    return true;
  }

}
