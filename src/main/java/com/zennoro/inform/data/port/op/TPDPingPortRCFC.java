package com.zennoro.inform.data.port.op;

/**
 * Container class for RC-FC specific ping port command properties(used in ping port command). The data for this class
 * comes from RC-FC interface type only
 *
 */
public class TPDPingPortRCFC extends TPDPingPortISCSI {
    private static final long serialVersionUID = -3482453366533365718L;
    /**
     * Inherits the IP address and VLAN fields from the iSCSI ping class; -1 means no wait was
     * given.
     */
    private long wait = -1;

    public void setWait(final long wait) {
        this.wait = wait;
    }

    public long getWait() {
        return wait;
    }
}
