/*
 * Holds the link error counters of one port, together with the identifying values read alongside
 * them, as a mutable bean filled through setters. Every numeric field starts at -1, which stays
 * distinct from a real count of zero. equalProperties compares all of them field by field after
 * the base class check.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Declares no constructor, so each instance starts with the base class defaults and the -1 markers
 * below.
 */
public class TPDPortLESB extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    private TPDLpid lpid = null;

    private String deviceName = null;

    /**
     * -1 marks an unset value; setAlpa stores any long without a range check.
     */
    private long alpa = -1; // ALPA

    /**
     * Held as a BigInteger and compared by value through TPDCompareUtil.equals rather than by
     * reference.
     */
    private BigInteger portWWN = null; // Port WWN

    // ======= Link Error status =================================
    private long linkFail = -1;

    /**
     * Like linkFail, each counter starts at -1, so a reading never taken stays apart from a
     * measured zero; the getters return the raw value, -1 included.
     */
    private long lossSync = -1;

    private long lossSignal = -1;

    private long primitiveSequence = -1;

    private long invalidWord = -1;

    private long invalidCRC = -1;

    // ///////////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    // ///////////////////////////////////////////////////////////////////////////

    public void setLpid(TPDLpid lpid) {
        this.lpid = lpid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAlpa(long alpa) {
        this.alpa = alpa;
    }

    public void setPortWWN(BigInteger portWWN) {
        this.portWWN = portWWN;
    }

    public void setLinkFail(long linkFail) {
        this.linkFail = linkFail;
    }

    public void setLossSync(long lossSync) {
        this.lossSync = lossSync;
    }

    public void setLossSignal(long lossSignal) {
        this.lossSignal = lossSignal;
    }

    public void setPrimitiveSequence(long primitiveSequence) {
        this.primitiveSequence = primitiveSequence;
    }

    public void setInvalidWord(long invalidWord) {
        this.invalidWord = invalidWord;
    }

    public void setInvalidCRC(long invalidCRC) {
        this.invalidCRC = invalidCRC;
    }

    public TPDLpid getLpid() {
        return this.lpid;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public long getAlpa() {
        return this.alpa;
    }

    public BigInteger getPortWWN() {
        return this.portWWN;
    }

    public long getLinkFail() {
        return this.linkFail;
    }

    public long getLossSync() {
        return this.lossSync;
    }

    public long getLossSignal() {
        return this.lossSignal;
    }

    public long getPrimitiveSequence() {
        return this.primitiveSequence;
    }

    public long getInvalidWord() {
        return this.invalidWord;
    }

    public long getInvalidCRC() {
        return this.invalidCRC;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Null and non-LESB objects fail at once, and the base comparison runs before any field
        // declared here is read.
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDPortLESB)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDPortLESB other = (TPDPortLESB) obj;
        if (!TPDCompareUtil.equalProperties(this.lpid, other.lpid)) {
            return false;
        }
        // StringUtils.equals counts two null device names as equal.
        if (!StringUtils.equals(this.deviceName, other.deviceName)) {
            return false;
        }
        if (this.alpa != other.alpa) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.portWWN, other.portWWN)) {
            return false;
        }
        // Counters are primitives compared with !=, so an unset -1 matches only another unset -1;
        // linkFail -1 against 0 counts as a difference.
        if (this.linkFail != other.linkFail) {
            return false;
        }
        if (this.lossSync != other.lossSync) {
            return false;
        }
        if (this.lossSignal != other.lossSignal) {
            return false;
        }
        if (this.primitiveSequence != other.primitiveSequence) {
            return false;
        }
        if (this.invalidWord != other.invalidWord) {
            return false;
        }
        if (this.invalidCRC != other.invalidCRC) {
            return false;
        }
        return true;
    }
}
