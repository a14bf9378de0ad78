/*
 * Request to create a virtual file server, adding its virtual IPs, requested size, CPG, node and
 * provisioning flags to the name, pool name and comment kept by the parent. The size helpers turn
 * the byte count into rounded TiB, GiB or MiB counts and suffixed strings, and
 * getRequestedSizeAsSpecialString picks among these by magnitude. The address, VLAN and mask
 * getters read only the first virtual IP, so the list must be set and non-empty before they are
 * called.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDVirtualIp;

import java.util.ArrayList;
import java.util.List;

public class TPDCreateVirtualFileServer extends TPDModifyVirtualFileServer {

    private static final long serialVersionUID = -2637760453266277833L;

    /**
     * setVip replaces this with a fresh one-element list, while setVips stores the caller's list
     * as given.
     */
    private List<TPDVirtualIp> vips = null;
    private Long requestedSize = null;
    private String cpgName = null;
    private Integer node = null;
    private Boolean allowSmall = null;
    private Boolean provisionFull = null;
    private Boolean provisionDedupe = null;

    public TPDCreateVirtualFileServer(String name, String fspName, String comment) {
        super(name, fspName, comment);
    }

    public TPDCreateVirtualFileServer() {
        super();
    }

    public Long getRequestedSize() {
        return requestedSize;
    }
    
    
    public long getRequestedSizeInTerabytes() {
        // requestedSize must be set, since unboxing a null throws NullPointerException. For
        // example, 1649267441664 bytes divided by 1099511627776 is 1.5, which Math.round turns
        // into 2.
        double tempD = (double) requestedSize.longValue();
        tempD = tempD / 1099511627776.0; // 1T = 1024^4, 1024*1024*1024*1024
        return Math.round(tempD);
        
    }
    
    public long getRequestedSizeInGigabytes() {
        double tempD = (double) requestedSize.longValue();
        tempD = tempD / 1073741824.0; // 1G = 1024^3, 1024*1024*1024
        return Math.round(tempD);
        
    }
    
    /**
     * Rounds half up, so 1572864 bytes (1.5 MiB) gives 2 and 524288 bytes (0.5 MiB) gives 1.
     */
    public long getRequestedSizeInMegabytes() {
        double tempD = (double) requestedSize.longValue();
        tempD = tempD / 1048576.0; // 1M = 1024^2, 1024*1024
        return Math.round(tempD);
        
    }
 
    public String getRequestedSizeAsTString() {
        return getRequestedSizeInTerabytes() + "T";        
    }
    
    public String getRequestedSizeAsGString() {
        return getRequestedSizeInGigabytes() + "G";        
    }
    
    public String getRequestedSizeAsMString() {
        return getRequestedSizeInMegabytes() + "M";        
    }
    
    /**
     * A null size gives null, and anything below 1048576 bytes, including zero and negatives,
     * gives "1M". From 1 MiB up to just below 1 GiB the M string is always returned. At 1 GiB or
     * more the choice between T and G, or between G and M, depends on whether a fractional value
     * falls below 0.00097.
     */
    public String getRequestedSizeAsSpecialString() {
        if (requestedSize == null) {
            return null;
        }
        if (requestedSize >= 1099511627776L) {
            // At least 1 TiB
            Double sizeInT = Double.longBitsToDouble(requestedSize) / Double.longBitsToDouble(1099511627776L); // 1T = 1024^4, 1024*1024*1024*1024
            // The T string is used only when this difference is below 0.00097; otherwise the size
            // is written in G.
            if (((sizeInT - sizeInT.longValue()) < 0.00097)) {
                return getRequestedSizeAsTString(); 
            } else {
                return getRequestedSizeAsGString(); 
            }
            
        }
        
        if (requestedSize >= 1073741824L) {
            // At least 1 GiB
            Double sizeInG = Double.longBitsToDouble(requestedSize) / Double.longBitsToDouble(1073741824L); // 1G = 1024^3, 1024*1024*1024
            // When this test fails, the size is written in M rather than G.
            if (((sizeInG - sizeInG.longValue()) < 0.00097)) {
                return getRequestedSizeAsGString(); 
            } else {
                return getRequestedSizeAsMString(); 
            }
            
        }
        
        if (requestedSize >= 1048576L) {
            // At least 1 MiB
            return getRequestedSizeAsMString(); 
        }

        // Create a minimum size of 1M = 1048576L
        return "1M"; 
                
    }

    public void setRequestedSize(Long requestedSize) {
        this.requestedSize = requestedSize;
    }
    
    public String getCpgName() {
        return cpgName;
    }

    public void setCpgName(String cpgName) {
        this.cpgName = cpgName;
    }

    public Integer getNode() {
        return node;
    }

    public void setNode(Integer node) {
        this.node = node;
    }

    public List<TPDVirtualIp> getVips() {
        return vips;
    }

    public void setVips(List<TPDVirtualIp> vips) {
        this.vips = vips;
    }
    
    /**
     * Discards any list set before and installs a new one holding just this entry.
     */
    public void setVip(TPDVirtualIp vip) {
        this.vips = new ArrayList<>();
        this.vips.add(vip);
    }

    /**
     * Reads only the first entry. A null list throws NullPointerException, and an empty list
     * throws IndexOutOfBoundsException.
     */
    public String getIpAddress() {
        return this.vips.get(0).getAddress();
    }

    /**
     * The first entry's int tag is boxed, so an unset tag there comes back as -1 rather than null.
     */
    public Integer getVlanTag() {
        return this.vips.get(0).getVlanTag();
    }

    public String getSubnetMask() {
        return this.vips.get(0).getSubnetMask();
    }

    public Boolean getAllowSmall() {
        return allowSmall;
    }

    public void setAllowSmall(Boolean allowSmall) {
        this.allowSmall = allowSmall;
    }

    public Boolean getProvisionFull() {
        return provisionFull;
    }

    public void setProvisionFull(Boolean provisionFull) {
        this.provisionFull = provisionFull;
    }

    public Boolean getProvisionDedupe() {
        return provisionDedupe;
    }

    public void setProvisionDedupe(Boolean provisionDedupe) {
        this.provisionDedupe = provisionDedupe;
    }

    
}
