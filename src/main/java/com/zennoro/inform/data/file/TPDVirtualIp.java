/*
 * Holds one virtual IP assignment for a file server: the owning policy, the pool and server names,
 * the VLAN tag, the address, the mask, the network name and the FQDN. All of these are plain
 * strings except the tag. Instances are filled either by the six-argument constructor or by the
 * no-argument constructor plus setters. They are compared field by field through equalProperties
 * and carry their concrete class name in JSON so they can be read back as the same type.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDVirtualIp extends TPDBaseObject {

    private static final long serialVersionUID = -8887345596872291873L;

    private String policyId = null;
    private String fspName = null;
    private String vfsName = null;
    /**
     * -1 marks a tag that was never set, since a primitive int cannot hold null.
     */
    private int vlanTag = -1;
    private String subnetMask = null; // String for IP address
    private String address = null; // String for IP address
    private String networkName = null;
    private String fqdn = null;

    /**
     * networkName and fqdn are not taken here and stay null until their setters are called.
     */
    public TPDVirtualIp(String policyId, String fspname, String vfsname, int vlantag, String subnetMask, String address) {
        this.policyId = policyId;
        this.fspName = fspname;
        this.vfsName = vfsname;
        this.vlanTag = vlantag;
        this.subnetMask = subnetMask;
        this.address = address;
    }

    /**
     * Every field keeps its declared default here, so vlanTag stays -1 and the strings stay null.
     */
    public TPDVirtualIp() {
        
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getFspName() {
        return fspName;
    }

    public void setFspName(String fspoolname) {
        this.fspName = fspoolname;
    }

    public String getVfsName() {
        return vfsName;
    }

    public void setVfsName(String vfsname) {
        this.vfsName = vfsname;
    }

    public int getVlanTag() {
        return vlanTag;
    }

    public void setVlanTag(int vlantag) {
        this.vlanTag = vlantag;
    }
    
    public String getSubnetMask() {
        return this.subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getNetworkName() {
        return this.networkName;
    }
    
    public void setNetworkName(String networkname) {
        this.networkName = networkname;
    }
    
    public String getFQDN() {
        return this.fqdn;
    }
    
    public void setFQDN(String fqdn) {
        this.fqdn = fqdn;
    }
    
  @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TPDVirtualIp other = (TPDVirtualIp) obj;
        return new EqualsBuilder()
                .append(this.policyId, other.policyId)
                .append(this.fspName, other.fspName)
                .append(this.vfsName, other.vfsName)
                .append(this.vlanTag, other.vlanTag)
                .append(this.address, other.address)
                .append(this.fqdn, other.fqdn)
                .append(this.subnetMask, other.subnetMask)
                .append(this.networkName, other.networkName)
                .isEquals();
    }

    
    @Override
    public String toString() {
        // The labels differ from the member names (fspool, vfs), and the text ends with "} "
        // including a trailing space.
        StringBuilder buf = new StringBuilder();
        buf.append("VirtualIp{policyId=" + getPolicyId() + "; fspool=" + getFspName() + "; vfs=" + getVfsName());
        buf.append("; vlanTag=" + getVlanTag() + "; address=" + getAddress() + "; fqdn=" + getFQDN() + "; subnetMask=" + getSubnetMask() + "; networkName=" + getNetworkName() + "} ");
        return buf.toString();
    }
    
}
