/*
 * Per-address index file listing the timestamps of its chain logs, stored in the checksum-guarded
 * format of the base class. createFile writes an empty index only when none exists. update reads
 * the index, appends a timestamp if it is absent and rewrites the file. Both hold the single
 * sblock lock, so their reads and writes do not interleave with each other.
 */
package com.zennoro.inform.data.upgrade.io;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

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
public class TPDArrayUpgradeChainSuperBlock extends TPDArrayUpgradeChainCommon {
    private List<Long> chainList = new ArrayList<Long>();

    public List<Long> getChainList() {
        return chainList;
    }

    public void setChainList(List<Long> chainList) {
        this.chainList = chainList;
    }

    private static Logger logger =
        Logger.getLogger(TPDArrayUpgradeChainSuperBlock.class);

    /**
     * One lock shared by every address, so updates to different super blocks also run one at a
     * time.
     */
    private static Object sblock = new Object();

    // create a new chain log super block  if one does not exist
    public static void createFile(String ipAddress) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The existence check and the write run under the same lock, so a concurrent update or
        // createFile cannot slip in between them.
        synchronized (sblock) {
            String filename = TPDArrayUpgradeUtils.genFilenameSuperBlock(ipAddress);
            if (doesFileExist(filename)) {
                return;
            }
            TPDArrayUpgradeChainSuperBlock sb = new TPDArrayUpgradeChainSuperBlock();
            sb.write2disk(filename);
        }
    }

    // update chain super block
    public static void update(String ipAddress, Long timestamp) 
    throws UnsupportedEncodingException,NoSuchAlgorithmException {
        synchronized (sblock) {
            String filename = TPDArrayUpgradeUtils.genFilenameSuperBlock(ipAddress);
            // readFromDisk returns null when the file is missing, so createFile must have run for
            // this address first.
            TPDArrayUpgradeChainSuperBlock sb = (TPDArrayUpgradeChainSuperBlock)TPDArrayUpgradeChainSuperBlock.readFromDisk(filename, TPDArrayUpgradeChainSuperBlock.class);
            // contains compares Long values with equals. For example, calling update with 1000
            // twice leaves one entry, and only the first call rewrites the file.
            if (! sb.chainList.contains(timestamp)) { // don't allow duplicate entries
                sb.chainList.add(timestamp);
                sb.write2disk(filename);
            }
        }
    }
}
