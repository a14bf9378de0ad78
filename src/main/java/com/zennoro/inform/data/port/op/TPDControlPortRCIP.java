/*
 * Mutable options for a remote-copy IP control port command, adding speed and duplex to the
 * inherited IP address, mask, gateway and MTU. Both added options default to null, meaning not
 * given.
 */
package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Container class for RC-IP control port command(create)
 *
 */
public final class TPDControlPortRCIP extends TPDControlPortEth {
    private static final long serialVersionUID = -7887779928379168983L;
    private TPDOpXlatType speed = null;
    /**
     * Null means duplex was not given, and setFullDuplex(false) makes it differ from a fresh
     * instance.
     */
    private Boolean fullFuplex = null;

    public TPDControlPortRCIP() {
    }

    public TPDControlPortRCIP(final String name) {
        super(name);
    }

    public void setSpeed(final TPDOpXlatType speed) {
        this.speed = speed;
    }

    public void setFullDuplex(final Boolean fullFuplex) {
        this.fullFuplex = fullFuplex;
    }

    public TPDOpXlatType getSpeed() {
        return speed;
    }

    public Boolean isFullDuplex() {
        return fullFuplex;
    }

    /**
     * Compares this class's own options, the inherited Ethernet settings through their getters,
     * name and arrayUID. Any other type gives false.
     */
    public boolean equalProperties(final Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof TPDControlPortRCIP)) {
            return false;
        } else {
            final TPDControlPortRCIP otherControlPort = (TPDControlPortRCIP) object;
            return new EqualsBuilder()
                    .append(this.speed, otherControlPort.speed)
                    .append(this.fullFuplex, otherControlPort.fullFuplex)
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
     * True only when every field equals what a fresh same-named instance holds. For example,
     * setMTU(1500) makes it false because the default MTU is -1.
     */
    public boolean isEmpty() {
        final TPDControlPortRCIP emptyControlPort = new TPDControlPortRCIP(this.getName());
        return emptyControlPort.equalProperties(this);
    }
}
