/*
 * Request to create a network route. The gateway is held by the parent modify request, and this
 * class adds the destination address, the subnet and an optional VLAN tag, where null means no tag
 * was given.
 */
package com.zennoro.inform.data.file.op;

public class TPDCreateFsRoute extends TPDModifyFsRoute {

    private String ipAddress = null;
    private String subnet = null;
    private Integer vlanTag = null;
    
    public TPDCreateFsRoute() {

    }
    
    public TPDCreateFsRoute(String ipaddr, String subnet, String gateway, Integer vlantag) {
        super(gateway);
        this.ipAddress = ipaddr;
        this.subnet = subnet;
        this.vlanTag = vlantag;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }
    
    public String getSubnet() {
        return this.subnet;
    }

    public Integer getVlanTag() {
        return vlanTag;
    }

    /**
     * Takes a primitive int, so this setter cannot put the tag back to null; only the constructors
     * can leave it null.
     */
    public void setVlanTag(int vlanTag) {
        this.vlanTag = vlanTag;
    }
    
    
    
}
