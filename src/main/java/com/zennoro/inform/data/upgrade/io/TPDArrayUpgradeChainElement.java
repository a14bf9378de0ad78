/*
 * One step in an upgrade chain: the timestamp, file type and result code of an operation, and
 * whether it is internal or external.
 */
package com.zennoro.inform.data.upgrade.io;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

/*
 * *
 *
 * @jsonschema draft=04 suppressAdditionalProperties suppressSubtypes
 *              addReferences
 */
public class TPDArrayUpgradeChainElement {
    private long timestamp = 0L;
    private TPDArrayUpgradeUtils.OpFileType fileType = TPDArrayUpgradeUtils.OpFileType.UNDEFINED;
    /**
     * rc starts UNDEFINED and type starts EXTERNAL until set.
     */
    private RCType rc = RCType.UNDEFINED;
    private ElementType type = ElementType.EXTERNAL;

    /**
     * Result of one element. PASS, FAIL and UNDEFINED are also the values TPDArrayUpgradeChain
     * stores as its final result.
     */
    public enum RCType {
        PASS, FAIL, UNDEFINED, INTERRUPT
    }

    public enum ElementType {
        INTERNAL, EXTERNAL
    }

    public ElementType getType() {
        return type;
    }

    public void setType(ElementType type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public TPDArrayUpgradeUtils.OpFileType getFileType() {
        return fileType;
    }

    public void setFileType(TPDArrayUpgradeUtils.OpFileType fileType) {
        this.fileType = fileType;
    }

    public RCType getRc() {
        return rc;
    }

    public void setRc(RCType rc) {
        this.rc = rc;
    }

    public TPDArrayUpgradeChainElement(long timestamp, TPDArrayUpgradeUtils.OpFileType fileType) {
        this.timestamp = timestamp;
        this.fileType = fileType;
    }

    @Override
    public String toString() {
        // For timestamp 1000 and rc PASS this gives "1000; ", then the file type, then two spaces
        // and "PASS". fileType must be non-null here.
        return "" + timestamp + "; " + fileType.toString() + ";  " + rc;
    }
}
