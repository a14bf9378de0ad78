/*
 * Adds a subnet mask to the network port and extends equality and update so that the mask takes
 * part in both.
 */
package com.zennoro.inform.data.port;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a network port where the ip addresses are IPv4 format.
 */
public class TPDNetPortIPv4 extends TPDNetPort {

    private static final long serialVersionUID = 1L;

    /*
     * Additional fields
     */
    private String subnetMask = null;

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    /**
     * The IPv4 type check comes first, so an IPv6 port never matches. The subnet mask is compared
     * only after all inherited fields match.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDNetPortIPv4 == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }

        TPDNetPortIPv4 other = (TPDNetPortIPv4) obj;

        if (StringUtils.equals(this.subnetMask, other.subnetMask) == false) {
            return false;
        }

        return true;
    }

    /**
     * Checking the IPv4 type before super.update means a wrong type, such as an IPv6 port, throws
     * without copying any inherited field.
     */
    @Override
    public void update(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof TPDNetPortIPv4 == false) {
            throw new IllegalArgumentException("Invalidobject" + obj.getClass().getName());
        }
        super.update(obj);

        TPDNetPortIPv4 other = (TPDNetPortIPv4) obj;

        this.subnetMask = other.subnetMask;
    }
}
