/*
 * Describes one chunklet: its disk and chunk, its byte offset, the ld and chunk it maps to, a set
 * of status flags, initial and target disk/chunk pairs, and three arrays of TPDXlatType states.
 * getUsage reduces the flags to a single TPDChunkletUsage by a fixed priority. equalProperties
 * compares every field declared here plus the inherited overallState, and TPDLdChunklet extends
 * that comparison.
 */
package com.zennoro.inform.data.layout;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

@JsonTypeInfo(use = com.fasterxml.jackson.annotation.JsonTypeInfo.Id.CLASS, include = com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDChunklet extends TPDNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * IDs and chunk numbers start at -1, offset and the state arrays start at null, and every
     * boolean flag starts false.
     */
    private long           diskID          = -1;
    private long           diskCh          = -1;
    /**
     * Held as a BigInteger rather than a long, so equalProperties compares it through
     * TPDCompareUtil.equals instead of with !=.
     */
    private BigInteger     offset          = null;
    private long           ldID            = -1;
    private long           ldCh            = -1;
    private boolean        inUse           = false;
    private boolean        spare           = false;
    private boolean        clean           = false;
    private boolean        cleaning        = false;
    private boolean        synching        = false;
    private boolean        relocatingSrc   = false;
    private boolean        relocatingTgt    = false;
    private long           initDiskID      = -1;
    private long           initDiskCh      = -1;
    private long           tgtDiskID       = -1;
    private long           tgtDiskCh       = -1;
    private boolean        validMedia      = false;
    /**
     * The three state arrays are stored and returned by reference, without copying. Changing an
     * array after passing it in therefore changes this chunklet's state and the result of
     * equalProperties.
     */
    private TPDXlatType[]  failedStates    = null;
    private TPDXlatType[]  degradedStates  = null;
    private TPDXlatType[]  additionalStates= null;


    public void setDiskID(long diskID) {
        this.diskID = diskID;
    }

    public void setDiskCh(long diskCh) {
        this.diskCh = diskCh;
    }

    public void setOffset(BigInteger offset) {
        this.offset = offset;
    }

    public void setLdID(long ldID) {
        this.ldID = ldID;
    }

    public void setLdCh(long ldCh) {
        this.ldCh = ldCh;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setSpare(boolean spare) {
        this.spare = spare;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void setCleaning(boolean cleaning) {
        this.cleaning = cleaning;
    }

    public void setSynching(boolean synching) {
        this.synching = synching;
    }

    public void setRelocatingSrc(boolean relocatingSrc) {
        this.relocatingSrc = relocatingSrc;
    }

    public void setRelocatingTgt(boolean relocatingTgt) {
        this.relocatingTgt = relocatingTgt;
    }

    public void setInitDiskID(long initDiskID) {
        this.initDiskID = initDiskID;
    }

    public void setInitDiskCh(long initDiskCh) {
        this.initDiskCh = initDiskCh;
    }

    public void setTgtDiskID(long tgtDiskID) {
        this.tgtDiskID = tgtDiskID;
    }

    public void setTgtDiskCh(long tgtDiskCh) {
        this.tgtDiskCh = tgtDiskCh;
    }

    public void setValidMedia(boolean validMedia) {
        this.validMedia = validMedia;
    }

    public void setFailedStates(TPDXlatType[] failedStates) {
        this.failedStates = failedStates;
    }

    public void setDegradedStates(TPDXlatType[] degradedStates) {
        this.degradedStates = degradedStates;
    }

    public void setAdditionalStates(TPDXlatType[] additionalStates) {
        this.additionalStates = additionalStates;
    }


    public long getDiskID() {
        return diskID;
    }

    public long getDiskCh() {
        return diskCh;
    }

    public BigInteger getOffset() {
        return offset;
    }

    public long getLdID() {
        return ldID;
    }

    public long getLdCh() {
        return ldCh;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isSpare() {
        return spare;
    }

    public boolean isClean() {
        return clean;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isSynching() {
        return synching;
    }

    public boolean isRelocatingSrc() {
        return relocatingSrc;
    }

    public boolean isRelocatingTgt() {
        return relocatingTgt;
    }

    public long getInitDiskID() {
        return initDiskID;
    }

    public long getInitDiskCh() {
        return initDiskCh;
    }

    public long getTgtDiskID() {
        return tgtDiskID;
    }

    public long getTgtDiskCh() {
        return tgtDiskCh;
    }

    public boolean getValidMedia() {
        return validMedia;
    }

    public TPDXlatType[] getFailedStates() {
        return failedStates;
    }

    public TPDXlatType[] getDegradedStates() {
        return degradedStates;
    }

    public TPDXlatType[] getAdditionalStates() {
        return additionalStates;
    }


    /**
     * Picks one usage by fixed priority: inUse, then synching, then relocatingSrc, then
     * relocatingTgt, and otherwise AVAILABLE. For example, inUse false with synching and
     * relocatingTgt both true gives SYNCHRONIZING. The spare, clean, cleaning and validMedia flags
     * and the state arrays play no part, and UNKNOWN is never returned.
     */
    public TPDChunkletUsage getUsage() {
        if (inUse) return TPDChunkletUsage.USED_BY_LD;
        if (synching) return TPDChunkletUsage.SYNCHRONIZING;
        if (relocatingSrc) return TPDChunkletUsage.RELOCATION_SRC;
        if (relocatingTgt) return TPDChunkletUsage.RELOCATION_TGT;
        return TPDChunkletUsage.AVAILABLE;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TPDChunklet)) return false;
        if (!super.equalProperties(obj)) return false;

        TPDChunklet node = (TPDChunklet)obj;
        if (diskID != node.diskID) return false;
        if (diskCh != node.diskCh) return false;
        // The offset and, further down, the three state arrays go through TPDCompareUtil.equals;
        // the primitive fields use !=.
        if (!TPDCompareUtil.equals(offset, node.offset)) return false;
        if (ldID != node.ldID) return false;
        if (ldCh != node.ldCh) return false;
        if (inUse != node.inUse) return false;
        if (spare != node.spare) return false;
        if (clean != node.clean) return false;
        if (cleaning != node.cleaning) return false;
        if (synching != node.synching) return false;
        if (relocatingSrc != node.relocatingSrc) return false;
        if (relocatingTgt != node.relocatingTgt) return false;
        if (initDiskID != node.initDiskID) return false;
        if (initDiskCh != node.initDiskCh) return false;
        if (tgtDiskID != node.tgtDiskID) return false;
        if (tgtDiskCh != node.tgtDiskCh) return false;
        if (validMedia != node.validMedia) return false;
        if (!TPDCompareUtil.equals(failedStates, node.failedStates)) return false;
        if (!TPDCompareUtil.equals(degradedStates, node.degradedStates)) return false;
        if (!TPDCompareUtil.equals(additionalStates, node.additionalStates)) return false;
        // overallState is not declared in this class and comes from the superclass; it is the last
        // field checked.
        if (overallState != node.overallState) return false;

        return true;
    }

}
