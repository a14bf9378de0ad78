/*
 * Holds the configuration and runtime state of an iSCSI port on top of the Ethernet port it
 * extends. That state covers configured and partner addressing, portal group numbers, iSNS
 * servers, live sessions, the SFP and VLAN entries. Plain setters fill the object, and
 * isConfigured derives a yes/no answer from the address fields and the DHCP flag. The session list
 * also serves as the port's child components: isPartOf and findComponent scan it by UID.
 * equalProperties builds on the parent's comparison, then checks scalar fields, then sessions and
 * SFP through TPDCompareUtil.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * iSCSI port
 *
 */

public class TPDISCSIPort extends TPDEthPort {

  private static final long serialVersionUID = 1L;
  private String iscsiName = null;
  private String partnerIscsiAddress = null;
  private String partnerIscsiName = null;
  private String configIPAddress = null;
  private String configSubnetMask = null;
  private String configGatewayAddress = null;
  /**
   * Integer fields start at -1 until a setter supplies a value, so -1 marks a value never
   * reported; two ports that never set a field compare equal on it in equalProperties.
   */
  private int activeTGPT = -1;
  private int activeSTGT = -1;
  private int configTGPT = -1;
  private int tcpPortNumber = -1;
  private boolean dhcp = false;
  private boolean vlan = false;
  private String primaryISNS = null;
  private String secondaryISNS = null;
  private int isnsPortNumber = -1;
  /**
   * Starts as a synchronized empty list, but setSessions swaps in whatever list is passed,
   * including null, which is why isPartOf and findComponent test for null before scanning.
   */
  private List<TPDISCSISession> sessions = Collections.synchronizedList(new ArrayList<>());
  private TPDFCPortSFP sfp;
  private List<TPDISCSIVLAN> vlanList;

  public TPDISCSIPort() {
    super();
  }

  public TPDISCSIPort(String uid, String parentUid) {
    super(uid, parentUid);
  }


  /* Setters */

  public void setIscsiName(String iscsiName) {
    this.iscsiName = iscsiName;
  }

  public void setPartnerIscsiAddress(String partnerIscsiAddress) {
    this.partnerIscsiAddress = partnerIscsiAddress;
  }

  public void setPartnerIscsiName(String partnerIscsiName) {
    this.partnerIscsiName = partnerIscsiName;
  }

  public void setConfigIPAddress(String configIPAddress) {
    this.configIPAddress = configIPAddress;
  }

  public void setConfigSubnetMask(String configSubnetMask) {
    this.configSubnetMask = configSubnetMask;
  }

  public void setConfigGatewayAddress(String configGatewayAddress) {
    this.configGatewayAddress = configGatewayAddress;
  }

  public void setActiveTGPT(int activeTGPT) {
    this.activeTGPT = activeTGPT;
  }

  public void setActiveSTGT(int activeSTGT) {
    this.activeSTGT = activeSTGT;
  }

  public void setConfigTGPT(int configTGPT) {
    this.configTGPT = configTGPT;
  }

  public void setTCPPortNumber(int tcpPortNumber) {
    this.tcpPortNumber = tcpPortNumber;
  }

  public void setDHCP(boolean dhcp) {
    this.dhcp = dhcp;
  }

  public void setVLAN(boolean vlan) {
    this.vlan = vlan;
  }

  public void setPrimaryISNS(String primaryISNS) {
    this.primaryISNS = primaryISNS;
  }

  public void setSecondaryISNS(String secondaryISNS) {
    this.secondaryISNS = secondaryISNS;
  }

  public void setISNSPortNumber(int isnsPortNumber) {
    this.isnsPortNumber = isnsPortNumber;
  }

  /**
   * Stores the caller's list reference as is, so later changes the caller makes to that list show
   * through this port, and the default synchronized wrapper is replaced.
   */
  public void setSessions(List<TPDISCSISession> sessions) {
    this.sessions = sessions;
  }

  public void setVLANList(List<TPDISCSIVLAN> vlanList) {
    this.vlanList = vlanList;
  }

  public void setSfp(TPDFCPortSFP sfp) {
    this.sfp = sfp;
  }

  /* Getters */

  public String getIscsiName() {
    return iscsiName;
  }

  public String getPartnerIscsiAddress() {
    return partnerIscsiAddress;
  }

  public String getPartnerIscsiName() {
    return partnerIscsiName;
  }

  public String getConfigIPAddress() {
    return configIPAddress;
  }

  public String getConfigSubnetMask() {
    return configSubnetMask;
  }

  public String getConfigGatewayAddress() {
    return configGatewayAddress;
  }

  public int getActiveTGPT() {
    return activeTGPT;
  }

  public int getConfigTGPT() {
    return configTGPT;
  }

  public int getActiveSTGT() {
    return activeSTGT;
  }

  public int getTCPPortNumber() {
    return tcpPortNumber;
  }

  public boolean getDHCP() {
    return dhcp;
  }

  public boolean getVLAN() {
    return vlan;
  }

  public String getPrimaryISNS() {
    return primaryISNS;
  }

  public String getSecondaryISNS() {
    return secondaryISNS;
  }

  public int getISNSPortNumber() {
    return isnsPortNumber;
  }

  public List<TPDISCSISession> getSessions() {
    return sessions;
  }

  /**
   * When no VLAN list was set, a new empty list is returned on each call, so adding to the result
   * stores nothing on the port; only setVLANList attaches entries.
   */
  public List<TPDISCSIVLAN> getVLANList() {
    if (vlanList != null)
      return vlanList;
    else
      return new ArrayList<>();
  }

  public TPDFCPortSFP getSfp() {
    return sfp;
  }

  @Override
  public boolean isConfigured() {
    // The && binds tighter than ||, so this reads (IP and mask) or gateway or DHCP: a port with
    // only a gateway set counts as configured, while one with an IP but no mask, no gateway and
    // DHCP off does not.
    return configIPAddress != null && configSubnetMask != null
        || configGatewayAddress != null || dhcp;
  }


  /**
   * Linear scan of the sessions by UID that returns true at the first match, and false when
   * sessions is null, empty or has no matching UID.
   */
  public boolean isPartOf(String compUID) {
    if (sessions != null) {
      for (TPDBaseObject obj : sessions) {
        if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID))
          return true;
      }
    }
    return false;
  }

  /**
   * The cast to T is unchecked because of erasure, so a caller expecting a type other than the
   * session's gets a ClassCastException where it uses the result, not here; returns the first
   * session whose UID matches, or null.
   */
  @SuppressWarnings("unchecked")
  public <T extends TPDBaseObject> T findComponent(String compUID) {
    if (sessions != null) {
      for (TPDBaseObject obj : sessions) {
        if (TPDStringUtil.nonNullEquals(obj.getUID(), compUID))
          return (T) obj;
      }
    }
    return null;
  }


  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;
    if (!(obj instanceof TPDISCSIPort))
      return false;
    // The parent comparison runs first, so Ethernet-level differences return false before any
    // iSCSI field is read.
    if (!super.equalProperties(obj))
      return false;
    // Strings are compared with StringUtils.equals, so two nulls match and null never matches a
    // non-null value; the first mismatch returns false immediately.
    final TPDISCSIPort other = (TPDISCSIPort) obj;

    // compare iscsi name
    if (!StringUtils.equals(iscsiName, other.iscsiName))
      return false;

    // compare partner iscsi address
    if (!StringUtils.equals(partnerIscsiAddress, other.partnerIscsiAddress))
      return false;

    // compare partner iscsi name
    if (!StringUtils.equals(partnerIscsiName, other.partnerIscsiName))
      return false;

    // compare ip address
    if (!StringUtils.equals(configIPAddress, other.configIPAddress))
      return false;

    // compare subnet mask
    if (!StringUtils.equals(configSubnetMask, other.configSubnetMask))
      return false;

    // compare gateway address
    if (!StringUtils.equals(configGatewayAddress, other.configGatewayAddress))
      return false;

    // compare active tgpt
    if (activeTGPT != other.activeTGPT)
      return false;

    // compare config tgpt
    if (configTGPT != other.configTGPT)
      return false;

    // compare tcp port number
    if (tcpPortNumber != other.tcpPortNumber)
      return false;

    // compare dhcp
    if (dhcp != other.dhcp)
      return false;

    // compare primary isns
    if (!StringUtils.equals(primaryISNS, other.primaryISNS))
      return false;

    // compare secondary isns
    if (!StringUtils.equals(secondaryISNS, other.secondaryISNS))
      return false;

    // compare isns port number
    if (isnsPortNumber != other.isnsPortNumber)
      return false;

    // compare sessions
    if (!TPDCompareUtil.equalProperties(sessions, other.sessions))
      return false;

    // compare sfp
    if (!TPDCompareUtil.equalProperties(sfp, other.sfp))
      return false;

    return true;

  }

}
