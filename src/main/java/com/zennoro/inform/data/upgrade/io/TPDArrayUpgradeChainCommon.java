/*
 * Base for JSON files guarded by an MD5 of their own content. write2disk hashes the object with
 * the hash null and verifyRC 0, then writes it. readFromDisk loads the subclass given, recomputes
 * the hash in the same form, and sets verifyRC to 1 on a mismatch, so callers must check verifyRC
 * rather than expect null.
 */
package com.zennoro.inform.data.upgrade.io;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/*
 * *
 *
 * @jsonschema draft=04 suppressAdditionalProperties suppressSubtypes
 *              addReferences
 */
public abstract class TPDArrayUpgradeChainCommon {

    private String hashMD5 = null;
    private int verifyRC = 0; // = VerifyChecksum(chain). 0 == valid, 1 == hash mismatch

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

    protected String write2disk(String filename) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        setHashMD5(null);
        setVerifyRC(0);
        long ts = 0L;

        // The hash covers every serialised field of the subclass, taken while hashMD5 is null and
        // verifyRC is 0.
        setHashMD5(TPDArrayUpgradeUtils.computeMD5(this));

        TPDArrayUpgradeUtils.writeJson(filename, this);

        return filename;
    }

    // cls = the concrete subclass to read, e.g. TPDArrayUpgradeChainSuperBlock.class
    public static TPDArrayUpgradeChainCommon readFromDisk(String filename, Class cls)
        throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (!doesFileExist(filename)) {
            return null;
        }
        // A null result from readJson is returned as null before any hash check.
        TPDArrayUpgradeChainCommon sb = (TPDArrayUpgradeChainCommon)TPDArrayUpgradeUtils.readJson(filename, cls);
        if (sb == null) {
            return null;
        }
        String md5 = sb.getHashMD5();
        sb.setHashMD5(null);
        String md5Computed = TPDArrayUpgradeUtils.computeMD5(sb);
        // A missing stored hash also counts as a mismatch. The stored value is restored afterwards
        // so callers see what the file held.
        if (md5 == null || md5Computed == null || !md5.contentEquals(md5Computed)) {
            sb.setVerifyRC(1);
        }
        sb.setHashMD5(md5);
        return sb;
    }

    /**
     * Static synchronized, so calls lock on TPDArrayUpgradeChainCommon.class. A path naming a
     * directory returns false.
     */
    protected static synchronized boolean doesFileExist(String filename) {
        File f = new File(filename);
        if (f.exists() && !f.isDirectory()) {
            return true;
        }
        return false;
    }

}
