/*
 * Finds checkpoint files by polling and reads them back into TPDArrayUpgradeCheckpoint objects.
 * Both getters hand the waiting to locateFile and return null when it gives up.
 */
package com.zennoro.inform.data.upgrade.io;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

import java.util.List;

public class TPDArrayUpgradeUtilsIO {
    
    /**
     * Looks up files for the address, type and timestamp up to maxExitCount + 1 times, sleeping
     * sleepSec seconds after each miss, the last one included. With maxExitCount 2 and sleepSec 5,
     * that is three lookups and up to 15 seconds of sleep before null. When several files match,
     * the last one in the list wins, and ts must not be null.
     */
    public static String locateFile(TPDArrayUpgradeUtils.OpFileType fileType, Long ts, String ipaddress, int maxExitCount, int sleepSec) throws Exception {
        
        int exitCount = 0;
        while( exitCount <=  maxExitCount) {
            List<String> filename = TPDArrayUpgradeUtils.getListFiles(ipaddress,fileType.toString(),ts.toString());
            if ( filename != null && filename.size() > 0 )
            {
                return TPDArrayUpgradeUtils.genFilepath(ipaddress, filename.get(filename.size()-1)) ;
            }
            exitCount++;
            Thread.sleep(sleepSec * 1000);
        }
        return null;
    }
    
    public static TPDArrayUpgradeCheckpoint getCheckpointStart(Long ts, String ipaddress, int maxExitCount, int sleepSec) throws Exception {
        
        String filename = locateFile(TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_START, ts, ipaddress, maxExitCount, sleepSec);
        if ( filename == null ) {
            return null;
        }
        return (TPDArrayUpgradeCheckpoint) TPDArrayUpgradeUtils.readJson(filename,TPDArrayUpgradeCheckpoint.class);
    }

    public static TPDArrayUpgradeCheckpoint getCheckpointStop(Long ts, String ipaddress, int maxExitCount, int sleepSec) throws Exception {
        
        String filename = locateFile(TPDArrayUpgradeUtils.OpFileType.CHECKPOINT_STOP, ts, ipaddress, maxExitCount, sleepSec);
        if ( filename == null ) {
            return null;
        }
        return (TPDArrayUpgradeCheckpoint) TPDArrayUpgradeUtils.readJson(filename,TPDArrayUpgradeCheckpoint.class);
       }
}
