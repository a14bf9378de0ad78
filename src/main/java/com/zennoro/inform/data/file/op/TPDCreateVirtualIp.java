/*
 * Request to add a virtual IP to a virtual file server named by pool and server, carrying the
 * address, the subnet mask and an optional VLAN tag. Unlike TPDVirtualIp it keeps the tag as a
 * boxed Integer, so an unset tag is null rather than -1, and it has no policy, network name or
 * FQDN. It extends the base op directly and has no logic beyond its accessors.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDCreateVirtualIp extends TPDBaseOp {

    private static final long serialVersionUID = 8514569889741884020L;

    private String ipAddress = null;
    private String vfsName = null;
    private String subnetMask = null;
    /**
     * Null means no VLAN tag was given.
     */
    private Integer vlanTag = null;
    private String fspName = null;

    public TPDCreateVirtualIp() {

    }

    /**
     * Pool and server names come before the address here, while TPDVirtualIp's constructor starts
     * with the policy ID.
     */
    public TPDCreateVirtualIp(String fspname, String vfsname, String ipAddress, String subnetMask, Integer vlanTag) {
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.vlanTag = vlanTag;
    }

    public String getFspName() {
        return fspName;
    }

    public void setFspName(String fspName) {
        this.fspName = fspName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getVfsName() {
        return vfsName;
    }

    public void setVfsName(String vfsName) {
        this.vfsName = vfsName;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public Integer getVlanTag() {
        return vlanTag;
    }

    public void setVlanTag(Integer vlanTag) {
        this.vlanTag = vlanTag;
    }

}
