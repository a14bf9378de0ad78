/*
 * Mutable registration record holding a unique ID, a BigInteger key, a host name and a TPDLpid,
 * set and read through accessors and compared in equalProperties. The unique ID is stored as text
 * but read back either as that text or as a hexadecimal number, while equality compares the stored
 * text.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * TPDRegistration Object
 *
 */
public class TPDRegistration extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    private String uniqueID = null;

    private BigInteger key = null;

    private String hostName = null;

    private TPDLpid lpid = null;

    public void setUniqueID(String uniqueID) {

        this.uniqueID = uniqueID;
    }

    public void setKey(BigInteger key) {

        this.key = key;
    }

    public void setHostName(String hostName) {

        this.hostName = hostName;
    }

    public void setLpid(TPDLpid lpid) {

        this.lpid = lpid;
    }

    /*
     * Returns the unique ID unchanged when it contains a dot, otherwise parsed
     * as a hexadecimal integer.
     */
    public Object getUniqueID() {

        if (uniqueID == null) {
            return null;
        }

        if (uniqueID.contains(".")) {
            return uniqueID;
        }

        // Parses base 16, so "1f" gives 31. Text with no dot that is not valid hexadecimal throws
        // NumberFormatException here, when the value is read rather than in setUniqueID.
        return new BigInteger(uniqueID, 16);
    }

    public BigInteger getKey() {

        return this.key;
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

        if (!(obj instanceof TPDRegistration)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDRegistration other = (TPDRegistration) obj;

        // Compares the stored strings, so "1F" and "1f" differ here even though getUniqueID turns
        // both into 31.
        if (!StringUtils.equals(this.uniqueID, other.uniqueID)) {
            return false;
        }

        if (!TPDCompareUtil.equals(this.key, other.key)) {
            return false;
        }

        if (!StringUtils.equals(this.hostName, other.hostName)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(this.lpid, other.lpid)) {
            return false;
        }

        return true;
    }

}
