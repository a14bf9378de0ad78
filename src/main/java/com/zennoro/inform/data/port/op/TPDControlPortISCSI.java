/*
 * Mutable options for an iSCSI control port command, adding DHCP, iSNS, stgt and VLAN settings to
 * the inherited IP address, subnet mask, gateway and MTU. Unset options keep null or -1 defaults.
 * isEmpty compares the instance against a fresh same-named one to detect whether any value was
 * changed.
 */
package com.zennoro.inform.data.port.op;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Container class for InForm OS ISCSI control port command(create)
 *
 */
public final class TPDControlPortISCSI extends TPDControlPortEth {
    private static final long serialVersionUID = 7567909178441792798L;

    /**
     * A Boolean rather than a boolean, so null can mean not given, which is distinct from an
     * explicit false.
     */
    private Boolean dhcp = null;
    private String isnsPrimary = null;
    private String isnsSecondary = null;
    private long isnsPort = -1;
    /**
     * Defaults to -1 rather than null, so setStgt(null) makes this differ from a fresh instance
     * and isEmpty then returns false.
     */
    private Integer stgt = -1;
    private Integer vlanId = null;

    public TPDControlPortISCSI() {
    }

    public TPDControlPortISCSI(final String name) {
        super(name);
    }

    public void setDHCP(final Boolean dhcp) {
        this.dhcp = dhcp;
    }

    public void setIsnsPrimary(final String isnsPrimary) {
        this.isnsPrimary = isnsPrimary;
    }

    public void setIsnsSecondary(final String isnsSecondary) {
        this.isnsSecondary = isnsSecondary;
    }

    public void setIsnsPort(final long isnsPort) {
        this.isnsPort = isnsPort;
    }

    /**
     * Takes a primitive, so once the VLAN is set this setter cannot put it back to null, and
     * isEmpty returns false from then on.
     */
    public void setVlanId(final int vlanId) {
        this.vlanId = vlanId;
    }

    public Boolean isDHCP() {
        return dhcp;
    }

    public String getIsnsPrimary() {
        return isnsPrimary;
    }

    public String getIsnsSecondary() {
        return isnsSecondary;
    }

    public long getIsnsPort() {
        return isnsPort;
    }

    public Integer getVlanId() {
        return vlanId;
    }

    public Integer getStgt() {
        return stgt;
    }

    public void setStgt(Integer stgt) {
        this.stgt = stgt;
    }

    /**
     * The inherited address, mask, gateway and MTU are compared through their getters because
     * those fields are private to the parent class.
     */
    public boolean equalProperties(final Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof TPDControlPortISCSI)) {
            return false;
        } else {
            final TPDControlPortISCSI otherControlPort = (TPDControlPortISCSI) object;
            return new EqualsBuilder()
                    .append(this.dhcp, otherControlPort.dhcp)
                    .append(this.isnsPrimary, otherControlPort.isnsPrimary)
                    .append(this.isnsSecondary, otherControlPort.isnsSecondary)
                    .append(this.isnsPort, otherControlPort.isnsPort)
                    .append(this.stgt, otherControlPort.stgt)
                    .append(this.vlanId, otherControlPort.vlanId)
                    .append(this.getIpAddress(), otherControlPort.getIpAddress())
                    .append(this.getSubnetMask(), otherControlPort.getSubnetMask())
                    .append(this.getGwAddress(), otherControlPort.getGwAddress())
                    .append(this.getMTU(), otherControlPort.getMTU())
                    .append(this.name, otherControlPort.name)
                    .append(this.arrayUID, otherControlPort.arrayUID)
                    .isEquals();
        }
    }

    /**
     * Unlike the FC variant, arrayUID is not copied to the fresh instance, so it is part of what
     * must match for this to return true.
     */
    public boolean isEmpty() {
        final TPDControlPortISCSI emptyControlPort = new TPDControlPortISCSI(this.getName());
        return emptyControlPort.equalProperties(this);
    }
}
