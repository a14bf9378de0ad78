/*
 * Holds a peer's attributes as plain strings, together with its list of TPDPeerPath entries.
 * update overwrites this object's fields from another TPDPeer, and equalProperties compares the
 * string attributes and the paths. Both methods first reject a null argument or one of another
 * type, then run the base class version, and only then touch the peer's own fields.
 */
package com.zennoro.inform.data.federation;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDPeer extends TPDBaseObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Every attribute is kept as a String, so equalProperties compares exact text, with null equal
     * only to null.
     */
    private String            nodewwn          = null;
    private String            type             = null;
    private String            peerName         = null;
    private String            iplist           = null;
    private String            encrypted        = null;
    private String            fedName          = null;
    private String            fedIndex         = null;
    private String            vendor           = null;
    private String            lastsent         = null;
    private String            lastrecv         = null;
    // 1-many relationship, a peer can have multiple paths
    private List<TPDPeerPath> paths            = null;

    /**
     * Delegates with a null UID and a null parent UID, leaving both to be set later.
     */
    public TPDPeer()
    {
        this(null, null);
    }

    public TPDPeer(String UID, String parentUID)
    {
        super(UID, parentUID);
    }

    public String getNodewwn()
    {
        return nodewwn;
    }

    public void setNodewwn(String nodewwn)
    {
        this.nodewwn = nodewwn;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPeerName()
    {
        return peerName;
    }

    public void setPeerName(String peerName)
    {
        this.peerName = peerName;
    }

    public String getIplist()
    {
        return iplist;
    }

    public void setIplist(String iplist)
    {
        this.iplist = iplist;
    }

    public String getEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(String encrypted)
    {
        this.encrypted = encrypted;
    }

    public String getFedName()
    {
        return fedName;
    }

    public void setFedName(String fedName)
    {
        this.fedName = fedName;
    }

    public String getFedIndex()
    {
        return fedIndex;
    }

    public void setFedIndex(String fedIndex)
    {
        this.fedIndex = fedIndex;
    }

    public String getVendor()
    {
        return vendor;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public String getLastrecv()
    {
        return lastrecv;
    }

    public void setLastrecv(String lastrecv)
    {
        this.lastrecv = lastrecv;
    }

    public String getLastsent()
    {
        return lastsent;
    }

    public void setLastsent(String lastsent)
    {
        this.lastsent = lastsent;
    }

    public List<TPDPeerPath> getPaths()
    {
        return paths;
    }

    public void setPaths(List<TPDPeerPath> paths)
    {
        this.paths = paths;
    }

    @Override
    public void update(Object obj)
    {
        // A null source is ignored silently, while an object of another type throws
        // IllegalArgumentException before anything is copied.
        if (obj == null)
            return;

        if (!(obj instanceof TPDPeer))
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());

        // The base fields are copied first, so a base class failure leaves the peer fields
        // untouched.
        super.update(obj);

        TPDPeer other = (TPDPeer) obj;

        this.nodewwn = other.nodewwn;
        this.type = other.type;
        this.name = other.name;
        this.iplist = other.iplist;
        this.encrypted = other.encrypted;
        this.fedName = other.fedName;
        this.fedIndex = other.fedIndex;
        this.vendor = other.vendor;
        this.lastsent = other.lastsent;
        this.lastrecv = other.lastrecv;
        // Only the list reference is copied, so both peers share one list afterwards and a change
        // through either one is seen by both.
        this.paths = other.paths;
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof TPDPeer))
            return false;

        // The base properties must match before any peer field is compared.
        if (!super.equalProperties(obj))
            return false;

        TPDPeer other = (TPDPeer) obj;

        // Any exception raised during the comparisons, including from the path comparison, is
        // logged with the peer's name and reported as unequal instead of being thrown on.
        try
        {
            if (!StringUtils.equals(this.nodewwn, other.nodewwn))
                return false;

            if (!StringUtils.equals(this.type, other.type))
                return false;

            if (!StringUtils.equals(this.iplist, other.iplist))
                return false;

            if (!StringUtils.equals(this.encrypted, other.encrypted))
                return false;

            if (!StringUtils.equals(this.fedName, other.fedName))
                return false;

            if (!StringUtils.equals(this.fedIndex, other.fedIndex))
                return false;

            if (!StringUtils.equals(this.vendor, other.vendor))
                return false;

            if (!StringUtils.equals(this.lastsent, other.lastsent))
                return false;

            if (!StringUtils.equals(this.lastrecv, other.lastrecv))
                return false;

            // Path comparison is delegated to TPDCompareUtil.equalProperties.
            if (!TPDCompareUtil.equalProperties(this.paths, other.paths))
                return false;

        }
        catch (Exception e)
        {
            Logger.getLogger(TPDPeer.class).error("Error in equalsProperties for " + getName(), e);
            return false;
        }

        return true;
    }
}
