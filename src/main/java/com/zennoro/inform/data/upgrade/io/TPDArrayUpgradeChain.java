/*
 * Chain log holding an ordered list of elements, each with its own result code, plus an overall
 * finalRC. It is saved as a JSON file carrying an MD5 of its own content. write2disk computes the
 * hash with the hash field null, writes the file, and then records the chain's timestamp in the
 * super block for that address. readFromDisk recomputes the hash the same way and flags a mismatch
 * in verifyRC instead of failing.
 */
package com.zennoro.inform.data.upgrade.io;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/*
 * *
 *
 * @jsonschema draft=04 suppressAdditionalProperties suppressSubtypes
 *              addReferences
 */
public class TPDArrayUpgradeChain {

    private String hashMD5 = null;
    private TPDArrayUpgradeChainElement.RCType finalRC = TPDArrayUpgradeChainElement.RCType.UNDEFINED;
    private List<TPDArrayUpgradeChainElement> chainElement = new ArrayList<TPDArrayUpgradeChainElement>(); // default to empty chain
    /**
     * Set to 1 only by readFromDisk. write2disk resets it to 0, so a saved file always holds 0.
     */
    private int verifyRC = 0; // = VerifyChecksum(chain). 0 == valid, 1 == hash mismatch
    private boolean exitFlag = false;
    /**
     * Used as both timestamp arguments of the file name and as the key added to the super block.
     */
    private long timestamp = 0L;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isExitFlag() {
        return exitFlag;
    }

    public void setExitFlag(boolean exitFlag) {
        this.exitFlag = exitFlag;
    }

    public int getVerifyRC() {
        return verifyRC;
    }

    public void setVerifyRC(int verifyRC) {
        this.verifyRC = verifyRC;
    }

    public String getHashMD5() {
        return hashMD5;
    }

    public void setHashMD5(String hashMD5) {
        this.hashMD5 = hashMD5;
    }

    public String write2disk(String ipAddress) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Clearing the hash and verifyRC makes the digest cover the same form readFromDisk
        // rebuilds: hash null and verifyRC 0, as written.
        setHashMD5(null);
        setVerifyRC(0);

        setHashMD5(TPDArrayUpgradeUtils.computeMD5(this));
        TPDArrayUpgradeUtils.OpFileType fileType = TPDArrayUpgradeUtils.OpFileType.CHAIN;
        String filename = TPDArrayUpgradeUtils.genFilename(ipAddress, fileType, timestamp, timestamp);
        TPDArrayUpgradeUtils.writeJson(filename, this);
        // update reads the super block and dereferences it, so
        // TPDArrayUpgradeChainSuperBlock.createFile must already have run for this ipAddress.
        TPDArrayUpgradeChainSuperBlock.update(ipAddress, timestamp);

        return filename;
    }

    private static boolean doesFileExist(String filename) {
        File f = new File(filename);
        if (f.exists() && !f.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a missing path or a directory. A stored hash that is absent or differs sets
     * verifyRC to 1, and the stored hash is put back before the chain is returned.
     */
    public static TPDArrayUpgradeChain readFromDisk(String filename)
        throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (!doesFileExist(filename)) {
            return null;
        }

        TPDArrayUpgradeChain chain = (TPDArrayUpgradeChain)TPDArrayUpgradeUtils.readJson(filename, TPDArrayUpgradeChain.class);
        String md5 = chain.getHashMD5();
        chain.setHashMD5(null);
        String md5Computed = TPDArrayUpgradeUtils.computeMD5(chain);
        if (md5 == null || md5Computed == null || !md5.contentEquals(md5Computed)) {
            chain.setVerifyRC(1);
        }
        chain.setHashMD5(md5);
        return chain;
    }

    public TPDArrayUpgradeChain(long timestamp) {
        this.timestamp = timestamp;
    }

    public TPDArrayUpgradeChainElement.RCType getFinalRC() {
        return finalRC;
    }

    /**
     * Result code of the newest element, or UNDEFINED for an empty chain.
     */
    public TPDArrayUpgradeChainElement.RCType getLastElementRC() {
        TPDArrayUpgradeChainElement.RCType rc = TPDArrayUpgradeChainElement.RCType.UNDEFINED;

        if (getChainElement().size() > 0) {
            int maxIndex = getChainElement().size() - 1;
            TPDArrayUpgradeChainElement element = getChainElement().get(maxIndex);
            rc = element.getRc();
        }
        return rc;
    }

    public void setFinalRC(TPDArrayUpgradeChainElement.RCType finalRC) {
        this.finalRC = finalRC;
    }

    // set final RC. Once failed, cannot be reset to PASS
    public void updateFinalRC(TPDArrayUpgradeChainElement.RCType finalRC) {
        // finalRC starts UNDEFINED, so setFinalRC(PASS) is needed before this has any effect.
        // After that, PASS to FAIL is taken, and any later update is ignored.
        if (this.finalRC == TPDArrayUpgradeChainElement.RCType.PASS) {
            this.finalRC = finalRC;
        }
    }

    public List<TPDArrayUpgradeChainElement> getChainElement() {
        return chainElement;
    }

    public void setChainElement(List<TPDArrayUpgradeChainElement> chainElement) {
        this.chainElement = chainElement;
    }
}
