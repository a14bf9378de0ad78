/*
 * Immutable description of one VLAN configured on an iSCSI port: VLAN id, addressing, MTU, portal
 * group numbers and iSNS server. It is built through the nested Builder, which Jackson uses for
 * deserialization through its set-prefixed methods. newBuilder(copy) seeds a builder from an
 * existing entry so a changed copy can be made. TPDISCSIPort holds a list of these entries.
 * equalProperties extends the base comparison with the scalar fields.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * iSCSI VLANs
 *
 */

@JsonDeserialize(builder = TPDISCSIVLAN.Builder.class)
public class TPDISCSIVLAN extends TPDNoStateNoIdBaseObject implements Immutable {

  private static final long serialVersionUID = 1L;

  /**
   * Holds -1 when the builder never received a VLAN id, as do the other integer fields.
   */
  private final int vlanId;

  private final TPDLpid lpid;

  private final String ipAddress;

  private final String subnetMask;

  private final String gatewayAddress;

  private final int mtu;

  private final int tpgt;

  private final int stgt;

  private final String iSNSAddress;

  private final int isnsPortNumber;

  public TPDLpid getLpid() {
    return lpid;
  }

  public int getISNSPortNumber() {
    return isnsPortNumber;
  }

  /* Getters */
  public int getVlanId() {
    return vlanId;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public String getSubnetMask() {
    return subnetMask;
  }

  public String getGatewayAddress() {
    return gatewayAddress;
  }

  public int getMtu() {
    return mtu;
  }

  public int getTpgt() {
    return tpgt;
  }

  public int getStgt() {
    return stgt;
  }

  public String getISNSAddress() {
    return iSNSAddress;
  }

  /**
   * Checks the type and the base properties first, then each field in turn, returning false at the
   * first mismatch; strings match when both are null.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;
    if (!(obj instanceof TPDISCSIVLAN))
      return false;
    if (!super.equalProperties(obj))
      return false;
    final TPDISCSIVLAN other = (TPDISCSIVLAN) obj;

    // compare vlan id
    if (vlanId != other.vlanId)
      return false;

    // compare ip address
    if (!StringUtils.equals(ipAddress, other.ipAddress))
      return false;

    // compare subnet mask
    if (!StringUtils.equals(subnetMask, other.subnetMask))
      return false;

    // compare gateway address
    if (!StringUtils.equals(gatewayAddress, other.gatewayAddress))
      return false;

    // compare tpgt
    if (tpgt != other.tpgt)
      return false;

    // compare stgt
    if (stgt != other.stgt)
      return false;

    // compare mtu
    if (mtu != other.mtu)
      return false;

    // compare isns address
    if (!StringUtils.equals(iSNSAddress, other.iSNSAddress))
      return false;

    // compare isns port number
    if (isnsPortNumber != other.isnsPortNumber)
      return false;

    return true;
  }

  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder> {

    /**
     * Integer fields default to -1 and strings to null, and build() does not validate, so missing
     * values pass straight into the built VLAN.
     */
    private int vlanId = -1;

    private TPDLpid lpid = null;

    private String ipAddress;

    private String subnetMask;

    private String gatewayAddress;

    private int mtu = -1;

    private int tpgt = -1;

    private int stgt = -1;

    private String iSNSAddress;

    private int isnsPortNumber = -1;

    /**
     * Copies field references from an existing entry, so the new builder shares the lpid object
     * with the source.
     */
    Builder(TPDISCSIVLAN copy) {
      super(copy);
      this.vlanId = copy.vlanId;
      this.lpid = copy.lpid;
      this.ipAddress = copy.ipAddress;
      this.subnetMask = copy.subnetMask;
      this.gatewayAddress = copy.gatewayAddress;
      this.mtu = copy.mtu;
      this.tpgt = copy.tpgt;
      this.stgt = copy.stgt;
      this.iSNSAddress = copy.iSNSAddress;
      this.isnsPortNumber = copy.isnsPortNumber;
    }

    public Builder() {}

    public Builder setLpid(TPDLpid lpid) {
      this.lpid = lpid;
      return this;
    }

    public Builder setISNSPortNumber(int isnsPortNumber) {
      this.isnsPortNumber = isnsPortNumber;
      return this;
    }

    public Builder setVlanId(int vlanId) {
      this.vlanId = vlanId;
      return this;
    }

    public Builder setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
      return this;
    }

    public Builder setSubnetMask(String subnetMask) {
      this.subnetMask = subnetMask;
      return this;
    }

    public Builder setGatewayAddress(String gatewayAddress) {
      this.gatewayAddress = gatewayAddress;
      return this;
    }

    public Builder setMtu(int mtu) {
      this.mtu = mtu;
      return this;
    }

    public Builder setTpgt(int tpgt) {
      this.tpgt = tpgt;
      return this;
    }

    public Builder setStgt(int stgt) {
      this.stgt = stgt;
      return this;
    }

    public Builder setISNSAddress(String iSNSAddress) {
      this.iSNSAddress = iSNSAddress;
      return this;
    }

    /**
     * Lets code read the VLAN id set so far before build() is called, giving -1 if setVlanId has
     * not been called.
     */
    public int getVlanId() {
      return vlanId;
    }

    public TPDISCSIVLAN build() {
      return new TPDISCSIVLAN(this);
    }
  }

  /**
   * Package-private, so code outside this package must go through the Builder to create an entry.
   */
  TPDISCSIVLAN(Builder builder) {
    super(builder);
    this.vlanId = builder.vlanId;
    this.lpid = builder.lpid;
    this.ipAddress = builder.ipAddress;
    this.subnetMask = builder.subnetMask;
    this.gatewayAddress = builder.gatewayAddress;
    this.mtu = builder.mtu;
    this.tpgt = builder.tpgt;
    this.stgt = builder.stgt;
    this.iSNSAddress = builder.iSNSAddress;
    this.isnsPortNumber = builder.isnsPortNumber;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * A null source yields an empty builder with all defaults rather than an exception.
   */
  public static Builder newBuilder(TPDISCSIVLAN copy) {
    if (copy == null)
      return newBuilder();
    else
      return new Builder(copy);
  }
}
