package com.zennoro.inform.data.port.op;

/**
 * Container class for RC-IP specific ping port command properties(used in ping port command). The data for this class
 * comes from RC-IP interface type only
 *
 */
public class TPDPingPortRCIP extends TPDPingPortRCFC {
    private static final long serialVersionUID = 4115529023051028020L;
    /**
     * Inherits the wait, IP and VLAN fields through TPDPingPortRCFC; -1 means no packet size was
     * given and false means fragmenting is allowed.
     */
    private long packetSize = -1;
    private boolean preventFragment = false;

    public void setPacketSize(final long packetSize) {
        this.packetSize = packetSize;
    }

    public void setPreventFragment(final boolean preventFragment) {
        this.preventFragment = preventFragment;
    }

    public long getPacketSize() {
        return packetSize;
    }

    public boolean isPreventFragment() {
        return preventFragment;
    }
}
