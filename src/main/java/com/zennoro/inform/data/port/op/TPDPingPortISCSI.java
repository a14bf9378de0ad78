package com.zennoro.inform.data.port.op;

/**
 * Container class for iSCSI specific ping port command properties(used in ping port command). The data for this class
 * comes from iSCSI interface type only
 *
 */
public class TPDPingPortISCSI extends TPDPingPort {
    private static final long serialVersionUID = 2925424785702735974L;

    /**
     * Both fields start null, meaning not specified.
     */
    private String ipAddress = null;
    private Integer vlanId = null;

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Boxed so that null can stand for no VLAN, apart from any real id.
     */
    public Integer getVlanId() {
        return vlanId;
    }

    public void setVlanId(Integer vlanId) {
        this.vlanId = vlanId;
    }
}
