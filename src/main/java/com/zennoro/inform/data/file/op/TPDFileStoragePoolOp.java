/*
 * Base request for file storage pool operations, holding the pool name, comment, requested size in
 * bytes and primary node. The size helpers convert the byte count to rounded TiB, GiB or MiB
 * counts and suffixed strings, and getRequestedSizeAsSpecialString chooses which string to return
 * by magnitude. TPDCreateFileStoragePool builds on these fields. All fields are boxed or strings
 * and start null.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDFileStoragePoolOp extends TPDBaseOp {

    private static final long serialVersionUID = -6660795734216329923L;

    private Long requestedSize = null;
    private String comment = null;
    private Integer primaryNode = null;
    private String fspName = null;
    
    public TPDFileStoragePoolOp(String fspname, String comment) {
        // The pool name is given to the base op as its name and also kept in fspName; setFspName
        // later changes only fspName.
        super(fspname);
        this.fspName = fspname;
        this.comment = comment;
    }

    public String getFspName() {
        return fspName;
    }

    public void setFspName(String fspname) {
        this.fspName = fspname;
    }
    
    public TPDFileStoragePoolOp() {

    }

    public Long getRequestedSize() {
        return requestedSize;
    }
    
    public long getRequestedSizeInTerabytes() {
        // requestedSize must be non-null or unboxing throws NullPointerException. For example,
        // 3298534883328 bytes divides to exactly 3.0 and gives 3.
        double tempD = (double) requestedSize.longValue();
        tempD = tempD / 1099511627776.0; // 1T = 1024^4, 1024*1024*1024*1024
        return Math.round(tempD);
        
    }
    
    public long getRequestedSizeInGigabytes() {
        // For example, 1610612736 bytes is 1.5 GiB and Math.round gives 2, so
        // getRequestedSizeAsGString returns "2G".
        double tempD = (double) requestedSize.longValue();
        tempD = tempD / 1073741824.0; // 1G = 1024^3, 1024*1024*1024
        return Math.round(tempD);
        
    }
    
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
     * A null size gives null, and sizes under 1048576 bytes, including zero and negatives, give
     * "1M". From 1 MiB to below 1 GiB the rounded M string is returned. At 1 GiB and above, the
     * choice between T and G, or between G and M, turns on whether a fractional value is under
     * 0.00097.
     */
    public String getRequestedSizeAsSpecialString() {
        if (requestedSize == null) {
            return null;
        }
        if (requestedSize >= 1099511627776L) {
            // At least 1 TiB
            Double sizeInT = Double.longBitsToDouble(requestedSize) / Double.longBitsToDouble(1099511627776L); // 1T = 1024^4, 1024*1024*1024*1024
            // Falls back to the G string whenever this test fails, so a size of 1 TiB or more can
            // still come out in G.
            if (((sizeInT - sizeInT.longValue()) < 0.00097)) {
                return getRequestedSizeAsTString(); 
            } else {
                return getRequestedSizeAsGString(); 
            }
            
        }
        
        if (requestedSize >= 1073741824L) {
            // At least 1 GiB
            Double sizeInG = Double.longBitsToDouble(requestedSize) / Double.longBitsToDouble(1073741824L); // 1G = 1024^3, 1024*1024*1024
            // A failed test here sends a size of 1 GiB or more to the M string.
            if (((sizeInG - sizeInG.longValue()) < 0.00097)) {
                return getRequestedSizeAsGString(); 
            } else {
                return getRequestedSizeAsMString(); 
            }
            
        }
        
        // Sizes in this range are rounded, so about 1.4 MiB gives "1M" and 1.5 MiB gives "2M".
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getPrimaryNode() {
        return primaryNode;
    }

    public void setPrimaryNode(Integer primaryNode) {
        this.primaryNode = primaryNode;
    }
    
}
