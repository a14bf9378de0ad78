/*
 * Describes one path of a peer: a WWN held as a BigInteger, an lpid string and a host-port flag.
 * update and equalProperties extend the base class versions with these three fields, using the
 * same null check, type check and base-first order as TPDPeer.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.math.BigInteger;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class TPDPeerPath extends TPDBaseObject
{
    private static final long serialVersionUID = 1L;
    /**
     * Compared with Objects.equals, which uses BigInteger value equality; null equals only null.
     */
    private BigInteger wwn      = null;
    private String lpid       = null;
    // whether it's host port
    private boolean   hostPort = false;

    public TPDPeerPath()
    {
    }

    /**
     * Only the name is set here; the UID and the parent UID stay unset.
     */
    public TPDPeerPath(String name)
    {
        this.name = name;
    }

    public TPDPeerPath(String UID, String parentUID)
    {
        super(UID, parentUID);
    }

    public BigInteger getWwn()
    {
        return wwn;
    }

    public void setWwn(BigInteger wwn)
    {
        this.wwn = wwn;
    }

    public String getLpid()
    {
        return lpid;
    }

    public void setLpid(String lpid)
    {
        this.lpid = lpid;
    }

    public boolean getHostPort()
    {
        return hostPort;
    }

    public void setHostPort(boolean hostPort)
    {
        this.hostPort = hostPort;
    }

    @Override
    public void update(Object obj)
    {
        if (obj == null)
            return;

        // An object of another type throws, so a path can only take values from another path.
        if (!(obj instanceof TPDPeerPath))
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());

        super.update(obj);

        TPDPeerPath other = (TPDPeerPath) obj;

        this.wwn = other.wwn;
        this.lpid = other.lpid;
        this.hostPort = other.hostPort;
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof TPDPeerPath))
            return false;

        if (!super.equalProperties(obj))
            return false;

        TPDPeerPath other = (TPDPeerPath) obj;

        if (!Objects.equals(this.wwn, other.wwn))
            return false;

        if (!StringUtils.equals(this.lpid, other.lpid))
            return false;

        // The host-port flag is part of the comparison, so two paths with the same WWN and lpid
        // still differ if only one of them is a host port.
        if (this.hostPort != other.hostPort)
            return false;

        return true;
    }
}
