/*
 * Holds the settings of one virtual file server on top of TPDBaseObject: identifiers, lists of
 * virtual IPs and certificates, a comment, two grace values and a snapshot quota flag. Setters
 * store what they receive, including list references, without checks. getVip searches the VIP list
 * by UID and getDisplayName reports vfsName. equalProperties compares the inherited base
 * properties, every field declared here and the inherited overallState, stopping at the first
 * difference.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDVirtualFileServer extends TPDBaseObject implements Shadowable{

    private static final long    serialVersionUID = 1L;

    private String               uuid             = null;

    private String               fspName          = null;

    private String               vfsName          = null;

    private List<TPDVirtualIp>   vips             = null;

    private String               comment          = null;

    private List<TPDCertificate> certs            = null;

    /**
     * Starts at -1, as does inodeGrace. The setters accept any long, and equalProperties compares
     * the numbers directly.
     */
    private long                 blockGrace       = -1;

    private long                 inodeGrace       = -1;

    private boolean              snapQuota        = true;

    /**
     * @return the uuid
     */
    public String getUuid(){
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    /**
     * @return the fspName
     */
    public String getFspName(){
        return fspName;
    }

    /**
     * @param fspName the fspName to set
     */
    public void setFspName(String fspName){
        this.fspName = fspName;
    }

    /**
     * @return the vfsName
     */
    public String getVfsName(){
        return vfsName;
    }

    /**
     * @param vfsName the vfsName to set
     */
    public void setVfsName(String vfsName){
        this.vfsName = vfsName;
    }

    /**
     * @return the vips
     */
    public List<TPDVirtualIp> getVips(){
        return vips;
    }

    /**
     * Get a VIP by its UID.
     * 
     * @param vipUID
     * @return the matching VIP, or null if none
     */
    public TPDVirtualIp getVip(String vipUID){
        // With no VIP list the method returns null at once. Otherwise it scans the list in order
        // and returns the first element whose UID matches according to
        // TPDStringUtil.nonNullEquals, so with duplicate UIDs the earlier entry wins, and no match
        // gives null.
        if(vips == null){
            return null;
        }
        for(final TPDBaseObject i : vips){
            if(TPDStringUtil.nonNullEquals(i.getUID(), vipUID)){
                // The loop variable is typed as TPDBaseObject, so the element is cast back to
                // TPDVirtualIp for the return.
                return (TPDVirtualIp) i;
            }
        }
        return null;
    }

    /**
     * @param vips the vips to set
     */
    public void setVips(List<TPDVirtualIp> vips){
        this.vips = vips;
    }

    /**
     * @return the comment
     */
    public String getComment(){
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment){
        this.comment = comment;
    }

    /**
     * @return the certs
     */
    public List<TPDCertificate> getCerts(){
        return certs;
    }

    /**
     * @param certs the certs to set
     */
    public void setCerts(List<TPDCertificate> certs){
        this.certs = certs;
    }

    /**
     * @return the blockGrace
     */
    public long getBlockGrace(){
        return blockGrace;
    }

    /**
     * @param blockGrace the blockGrace to set
     */
    public void setBlockGrace(long blockGrace){
        this.blockGrace = blockGrace;
    }

    /**
     * @return the inodeGrace
     */
    public long getInodeGrace(){
        return inodeGrace;
    }

    /**
     * @param inodeGrace the inodeGrace to set
     */
    public void setInodeGrace(long inodeGrace){
        this.inodeGrace = inodeGrace;
    }

    /**
     * @return the snapQuota
     */
    public boolean isSnapQuota(){
        return snapQuota;
    }

    /**
     * @param snapquota the snapQuota to set
     */
    public void setSnapQuota(boolean snapquota){
        this.snapQuota = snapquota;
    }

    @Override
    public String getDisplayName(){
        // The display name is vfsName, not the inherited name that toString prints first.
        return vfsName;
    }

    @Override
    public boolean equalProperties(Object obj){
        if(obj == null){
            return false;
        }
        if(!(obj instanceof TPDVirtualFileServer)){
            return false;
        }
        // Base properties are checked first, so a difference there returns false before any field
        // declared here is read.
        if(!super.equalProperties(obj)){ //TPDBaseObject Properties.
            return false;
        }

        final TPDVirtualFileServer other = (TPDVirtualFileServer) obj;

        if(!StringUtils.equals(uuid, other.uuid)){
            return false;
        }
        if(!StringUtils.equals(fspName, other.fspName)){
            return false;
        }
        if(!StringUtils.equals(vfsName, other.vfsName)){
            return false;
        }
        // The VIP and certificate lists are compared through TPDCompareUtil.equalProperties rather
        // than List.equals.
        if(!TPDCompareUtil.equalProperties(vips, other.vips)){
            return false;
        }
        if(!StringUtils.equals(comment, other.comment)){
            return false;
        }
        if(!TPDCompareUtil.equalProperties(certs, other.certs)){
            return false;
        }
        if(blockGrace != other.blockGrace){
            return false;
        }
        if(inodeGrace != other.inodeGrace){
            return false;
        }
        if(snapQuota != other.snapQuota){
            return false;
        }
        // overallState is inherited rather than declared in this class, and it also takes part in
        // the comparison.
        if(overallState != other.overallState){
            return false;
        }

        return true;
    }

    @Override
    public String toString(){
        final StringBuilder buf = new StringBuilder();
        // Prints one brace-wrapped record between newlines. The vips and certs lists appear
        // through their own toString, so a null list prints as "null".
        buf.append("\nVirtualFileServer{name=" + getName() + "; vfs=" + getVfsName() + "; fsp=" + getFspName());
        buf.append("; vips=" + getVips() + "; health=" + getOverallState() + "; comment=" + getComment());
        buf.append("; certs=" + getCerts() + "; blockGrace=" + getBlockGrace() + "; inodeGrace=" + getInodeGrace());
        buf.append("; snapQuota=" + isSnapQuota());
        buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}\n");
        return buf.toString();
    }

}
