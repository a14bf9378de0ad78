/*
 * Mutable reservation record with a reservation type, an owner ID, a volume name, a host name and
 * a TPDLpid, filled through setters and compared property by property after the inherited
 * properties. The owner ID is kept as text. Like TPDRegistration's unique ID, it is read back as
 * that text when it contains a dot, and as a hexadecimal BigInteger otherwise.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * TPDReservation Object
 *
 */
public class TPDReservation extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Protected, unlike the other fields, so subclasses can read or set it directly. It starts at
     * UNKNOWN, and setRsvType stores null as given.
     */
    protected TPDReservationType rsvType = TPDReservationType.UNKNOWN;

    private String ownerID = null;

    private String volumeName = null;

    private String hostName = null;

    private TPDLpid lpid = null;

    /* ---------------------------------------------------------------------- */
    // SETTERS
    /* ---------------------------------------------------------------------- */

    public TPDReservation() {

        // Both constructors only pass through to the superclass; every field keeps its initializer
        // until a setter runs.
        super();
    }

    public TPDReservation(String UID,
        String parentUID)
    {

        super(UID, parentUID);
    }

    public void setRsvType(TPDReservationType rsvType) {

        this.rsvType = rsvType;
    }

    public void setOwnerID(String ownerID) {

        this.ownerID = ownerID;
    }

    public void setVolumeName(String volumeName) {

        this.volumeName = volumeName;
    }

    public void setHostName(String hostName) {

        this.hostName = hostName;
    }

    public void setLpid(TPDLpid lpid) {

        this.lpid = lpid;
    }

    /* ---------------------------------------------------------------------- */
    // GETTERS
    /* ---------------------------------------------------------------------- */

    public TPDReservationType getRsvType() {

        return this.rsvType;
    }

    /*
     * Returns the owner ID unchanged when it contains a dot, otherwise parsed
     * as a hexadecimal integer.
     */
    public Object getOwnerID() {

        if (ownerID == null) {
            return null;
        }

        if (ownerID.contains(".")) {
            return ownerID;
        }

        // Parsing happens on every call and returns a new BigInteger; for example, "a0" gives 160.
        // Text without a dot that is not hexadecimal throws NumberFormatException.
        return new BigInteger(ownerID, 16);
    }

    public String getVolumeName() {

        return this.volumeName;
    }

    public String getHostName() {

        return this.hostName;
    }

    public TPDLpid getLpid() {

        return this.lpid;
    }

    /* ---------------------------------------------------------------------- */
    // EQUALS
    /* ---------------------------------------------------------------------- */

    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDReservation)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDReservation other = (TPDReservation) obj;

        // rsvType is compared with ==, so both sides must hold the same TPDReservationType
        // instance, or both hold null.
        if (this.rsvType != other.rsvType) {
            return false;
        }

        // ownerID is compared as stored text, so "A0" and "a0" are unequal although getOwnerID
        // returns 160 for both.
        if (!StringUtils.equals(this.ownerID, other.ownerID)) {
            return false;
        }

        if (!StringUtils.equals(this.volumeName, other.volumeName)) {
            return false;
        }

        if (!StringUtils.equals(this.hostName, other.hostName)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(lpid, other.lpid)) {
            return false;
        }

        return true;
    }

}
