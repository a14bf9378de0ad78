package com.zennoro.inform.data.port.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Container class for embedded ethernet control port command(used in control port command). The data for this
 * class comes from RC-iSCSI or EGU-iSCSI or .. interface types.
 *
 */
public abstract class TPDControlPortEth extends TPDBaseOp {

    private static final long serialVersionUID = 4661009980145715962L;

    /**
     * Null strings and an mtu of -1 mean not set; subclasses compare against these defaults in
     * isEmpty.
     */
    private String ipAddress = null;
    private String subnetMask = null;
    private String gwAddress = null;
    /**
     * -1 marks the MTU as not given, since 0 is a real int value that could be sent.
     */
    private int mtu = -1;

    public TPDControlPortEth() {
    }

    public TPDControlPortEth(final String name) {
        super(name);
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSubnetMask(final String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public void setGwAddress(final String gwAddress) {
        this.gwAddress = gwAddress;
    }

    public void setMTU(final int mtu) {
        this.mtu = mtu;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGwAddress() {
        return gwAddress;
    }

    public int getMTU() {
        return mtu;
    }
}
