/*
 * Maps upgrade-monitor markers to search characters, node numbers, step IDs and timeouts, and
 * cleans up a marker history. A marker is either one of the 18 step markers, from INIT onward, or
 * one of the six supplemental markers that flag retries, errors, ping failure or idle waits.
 * getTimeoutSeconds picks a limit in minutes from the constants and returns it in seconds. The
 * choice depends on the marker, the FS-enabled flag, the retry buffer's offline flag and whether
 * the caller is a patch or revert-patch monitor. getNewMarkers swaps supplemental entries for a
 * nearby step marker, so that consumers mostly see step markers.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeStep;

import java.util.ArrayList;
import java.util.List;

public class TPDArrayUpgradeMarkerUtil {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeMarkerUtil.class);

    private static final String TAG_TIMEOUT_MARKER = "TAG_TIMEOUT_MARKER: ";

    /**
     * All timeout constants are in minutes, and minToSec turns them into the seconds that
     * getTimeoutSeconds returns; for example, 120 becomes 7200.
     */
    private static final int MAX_TIMEOUT_MINUTES = 120;

    private static final int MAX_TIMEOUT_ICMP_PING_FAIL_ONLINE_MINUTES = 30;
    private static final int MAX_TIMEOUT_ICMP_PING_FAIL_OFFLINE_MINUTES = 120;
    private static final int MAX_TIMEOUT_ONLINE_NODE_REBOOT_MINUTES = 60;
    private static final int MAX_TIMEOUT_PER_VM_FS_MINUTES = 135;
    private static final int MAX_TIMEOUT_ALL_VM_FS_MINUTES = 1140;
    private static final int MAX_TIMEOUT_PATCH_FS_MINUTES = 1140;

    private static final int MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_MINUTES = 60;
    private static final int MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_FS_MINUTES = 135;
    private static final int MAX_TIMEOUT_INIT_STATE_ONLINE_MINUTES = 30;

    public static final int MAX_TIMEOUT_RECOV_ABORT_DEFAULT_VAL_MINUTES = 30;
    public static final int MAX_TIMEOUT_RECOV_ABORT_PATCH_FS_MINUTES = 1080;

    private static final int MAX_TIMEOUT_ERROR_RECOVERY_MINUTES = 30;
    private static final int MAX_TIMEOUT_PKG_DIST_OR_FINISH_OR_ABORT_MINUTES = 30;
    private static final int MAX_TIMEOUT_WAIT_STATE_NO_FS_MINUTES = 60;

    /**
     * The first six constants are supplemental and the 18 from INIT onward are step markers.
     * isMajorStep and isOkMarkerType test exactly this split, so a new step constant must be added
     * to both of their switches.
     */
    public enum Marker {
        //multi-purpose supplemental markers to compliment node/state markers
        UNDEFINED,
        INTERNAL_ERROR,
        NODE_INFO_RETRY,
        WAIT_IDLE_STATE,
        UPGRADE_STATE_RETRY,
        PING_FAIL,

        //marker types
        INIT,   //begin

        PKG_DIST,

        NODE_0,
        NODE_1,
        NODE_2,
        NODE_3,
        NODE_4,
        NODE_5,
        NODE_6,
        NODE_7,

        UPGRADE_COMPLETE,

        ABORT_CMD,
        USER_EXIT_CMD,
        FINISH_STATE,
        POST_UPGRADE_STATE,
        PRE_UPGRADE_CHECK,
        APPLY_PATCH,
        OFFLINE_UPGRADE_NODES_REBOOT;


        /**
         * Gives each marker one character for searching. Node markers map to digits 0 to 7, and
         * most step markers map to capitals such as PKG_DIST 'D', INIT 'I', ABORT_CMD 'A',
         * FINISH_STATE 'F' and UPGRADE_COMPLETE 'Z'. Supplemental markers map to lower-case
         * letters such as NODE_INFO_RETRY 'n' and PING_FAIL 'p', and APPLY_PATCH also yields
         * lower-case 'a'. Characters taken from name() change if a constant is renamed, and a null
         * marker throws from the switch.
         */
        public static char markerToChar(Marker m){
            char v='u';
            switch(m){
                //special chars intended for search functionality only
                case UNDEFINED:
                    v=Marker.UNDEFINED.name().toLowerCase().charAt(0);
                    break;
                case INTERNAL_ERROR:
                    v='w';
                    break;
                case NODE_INFO_RETRY:
                    v=Marker.NODE_INFO_RETRY.name().toLowerCase().charAt(0);
                    break;
                case PING_FAIL:
                    v=Marker.PING_FAIL.name().toLowerCase().charAt(0);
                    break;
                case UPGRADE_STATE_RETRY:
                    v='r';
                    break;
                case WAIT_IDLE_STATE:
                    v=Marker.WAIT_IDLE_STATE.name().toLowerCase().charAt(0);
                    break;

                case NODE_0:
                    v= (m.equals(Marker.NODE_0) ? '0':v);
                    break;
                case NODE_1:
                    v= (m.equals(Marker.NODE_1) ? '1':v);
                    break;
                case NODE_2:
                    v= (m.equals(Marker.NODE_2) ? '2':v);
                    break;
                case NODE_3:
                    v= (m.equals(Marker.NODE_3) ? '3':v);
                    break;
                case NODE_4:
                    v= (m.equals(Marker.NODE_4) ? '4':v);
                    break;
                case NODE_5:
                    v= (m.equals(Marker.NODE_5) ? '5':v);
                    break;
                case NODE_6:
                    v= (m.equals(Marker.NODE_6) ? '6':v);
                    break;
                case NODE_7:
                    v= (m.equals(Marker.NODE_7) ? '7':v);
                    break;

                case PKG_DIST:
                    v= 'D';
                    break;

                case PRE_UPGRADE_CHECK:
                    v= 'C';
                    break;
                case UPGRADE_COMPLETE:
                    v= 'Z';
                    break;
                case ABORT_CMD:
                    v= (m.equals(Marker.ABORT_CMD) ? Marker.ABORT_CMD.name().charAt(0):v);
                    break;
                case USER_EXIT_CMD:
                    v= 'X';
                    break;
                case FINISH_STATE:
                    v= (m.equals(Marker.FINISH_STATE) ? Marker.FINISH_STATE.name().charAt(0):v);
                    break;
                case POST_UPGRADE_STATE:
                    v= 'G';
                    break;
                case INIT:
                    v= (m.equals(Marker.INIT) ? Marker.INIT.name().charAt(0):v);
                    break;
                case APPLY_PATCH:
                    v = (m.equals(Marker.APPLY_PATCH) ? Marker.APPLY_PATCH.name().toLowerCase().charAt(0) : v);
                    break;

                case OFFLINE_UPGRADE_NODES_REBOOT:
                    v= 'Y';
                    break;
                default:
                    v= 'u';
                    break;
            }
            return v;
        }

        /**
         * Only node numbers 0 to 7 are mapped; 8, -1 or any other value yields UNDEFINED rather
         * than an exception.
         */
        public static Marker nodeNumToMarker(int nodeNumber){
            Marker v=UNDEFINED;
            switch(nodeNumber){
                case 0:
                    v=NODE_0;
                    break;
                case 1:
                    v=NODE_1;
                    break;
                case 2:
                    v=NODE_2;
                    break;
                case 3:
                    v=NODE_3;
                    break;
                case 4:
                    v=NODE_4;
                    break;
                case 5:
                    v=NODE_5;
                    break;
                case 6:
                    v=NODE_6;
                    break;
                case 7:
                    v=NODE_7;
                    break;
                default:
                    break;
            }
            return v;
        }

        /**
         * translation helper function used to unify pre-existing ref driver steps
         */
        public static TPDArrayUpgradeStep.ID markerToStepID(Marker m) {
            // Stays null for the six supplemental markers, UPGRADE_COMPLETE and USER_EXIT_CMD, so
            // callers must handle a null result.
            TPDArrayUpgradeStep.ID id=null;

            switch(m) {
                case NODE_0:
                case NODE_1:
                case NODE_2:
                case NODE_3:
                case NODE_4:
                case NODE_5:
                case NODE_6:
                case NODE_7:
                // All eight node markers and the offline reboot marker collapse into the single
                // REBOOT_NODES step, so the node number is lost in this mapping.
                case OFFLINE_UPGRADE_NODES_REBOOT:
                    id=TPDArrayUpgradeStep.ID.REBOOT_NODES;
                    break;
                case PKG_DIST:
                    id=TPDArrayUpgradeStep.ID.PKG_DIST;
                    break;
                case PRE_UPGRADE_CHECK:
                    id=TPDArrayUpgradeStep.ID.PRE_CHECK;
                    break;
                case ABORT_CMD:
                    id=TPDArrayUpgradeStep.ID.ABORT_UPGRADE;
                    break;
                case FINISH_STATE:
                    id=TPDArrayUpgradeStep.ID.FINISH;
                    break;
                case POST_UPGRADE_STATE:
                    id=TPDArrayUpgradeStep.ID.POST_UPGRADE;
                    break;
                case INIT:
                    id=TPDArrayUpgradeStep.ID.INIT;
                    break;
                case APPLY_PATCH:
                    id=TPDArrayUpgradeStep.ID.APPLY_PATCH;
                    break;
                default:
                    break;
            }
            return id;
        }

    }

    /**
     * For example, 135 minutes becomes 8100 seconds; the largest constant, 1140, gives 68400.
     */
    private static Integer minToSec(int minutes){
        return minutes*60;
    }

    /**
     * Returns the first character of the state buffer, or logs an error and returns null when
     * info, the retry buffer or the state buffer is null, the buffer is not ok, or it is not an
     * upgrade. The checks run in this order, so each later call is made only on a non-null object.
     */
    private static Character getRetryBufferUserCommand(TPDArrayUpgradeInfo info){
        if(info==null){
            logger.error(TAG_TIMEOUT_MARKER+"info == null");
            return null;
        }
        if(info.getRetryBuffer()==null){
            logger.error(TAG_TIMEOUT_MARKER+"info.getRetryBuffer() == null");
            return null;
        }
        if(info.getRetryBuffer().getStateBuffer()==null){
            logger.error(TAG_TIMEOUT_MARKER+"info.getRetryBuffer().getStateBuffer() == null");
            return null;
        }
        if(!info.getRetryBuffer().isStateBufferOk()){
            logger.error(TAG_TIMEOUT_MARKER+"!info.getRetryBuffer().isStateBufferOk()");
            return null;
        }
        if(!info.getRetryBuffer().isUpgrade()){
            logger.error(TAG_TIMEOUT_MARKER+"!info.getRetryBuffer().isUpgrade()");
            return null;
        }
        return info.getRetryBuffer().getStateBuffer().charAt(0);
    }

    public static int getTimeoutSeconds(Marker m,TPDArrayUpgradeInfo info,TPDArrayUpgradeMonitorIf obj){
        int val=0;

        if(info.getFsEnabledFlag()){
            logger.info(TAG_TIMEOUT_MARKER+"FS-Enabled.");
        }
        // Only whether this is null matters, since the character itself is never compared. A null
        // result means the retry buffer failed one of the helper's checks, so the per-marker table
        // is skipped.
        Character userCmd=getRetryBufferUserCommand(info);
        // Broad default for every marker: with FS enabled it is 1140 minutes, returned as 68400 s,
        // and otherwise 120 minutes, returned as 7200 s.
        if(userCmd==null){
            if(info.getFsEnabledFlag()){
                val=MAX_TIMEOUT_ALL_VM_FS_MINUTES;
                logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ALL_VM_FS_MINUTES.");
            }else{
                val=MAX_TIMEOUT_MINUTES;
                logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_MINUTES.");
            }

            logger.error(TAG_TIMEOUT_MARKER+"userCmd==null. Default to MAX_TIMEOUT_MINUTES: "+val);
            return minToSec(val);
        }

        boolean flagPatchFS=false;
        // This is true only for patch and revert-patch monitors with FS enabled, and it changes
        // only the WAIT_IDLE_STATE branch.
        if((obj instanceof TPDArrayUpgradeMonitorPatch || obj instanceof TPDArrayUpgradeMonitorRevertPatch) && info.getFsEnabledFlag()){
            flagPatchFS=true;
            logger.info(TAG_TIMEOUT_MARKER+"flagPatchFS enabled.");
        }

        // From here on, getRetryBuffer() is non-null, because a non-null userCmd required it.
        switch(m){
            case NODE_0:
            case NODE_1:
            case NODE_2:
            case NODE_3:
            case NODE_4:
            case NODE_5:
            case NODE_6:
            case NODE_7:
                // A single node reboot gets 60 minutes (3600 s), whatever the FS or offline
                // setting.
                val=minToSec(MAX_TIMEOUT_ONLINE_NODE_REBOOT_MINUTES);
                logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ONLINE_NODE_REBOOT_MINUTES.");
                logger.info(TAG_TIMEOUT_MARKER+"1.2: val: "+val);
                break;
            case PKG_DIST:
            case ABORT_CMD:
            case FINISH_STATE:
                // These three markers get 30 minutes (1800 s).
                val=minToSec(MAX_TIMEOUT_PKG_DIST_OR_FINISH_OR_ABORT_MINUTES);
                logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_PKG_DIST_OR_FINISH_OR_ABORT_MINUTES.");
                logger.info(TAG_TIMEOUT_MARKER+"1.3: val: "+val);
                break;
            case PRE_UPGRADE_CHECK:
            case UPGRADE_COMPLETE:
            case USER_EXIT_CMD:
            case POST_UPGRADE_STATE:
            case APPLY_PATCH:
            case OFFLINE_UPGRADE_NODES_REBOOT:
                // FS-enabled runs get 135 minutes (8100 s) per step, and the others get 120
                // minutes (7200 s).
                if(info.getFsEnabledFlag()){
                    val=minToSec(MAX_TIMEOUT_PER_VM_FS_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_PER_VM_FS_MINUTES.");
                }else{
                    val=minToSec(MAX_TIMEOUT_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_MINUTES.");
                }
                logger.info(TAG_TIMEOUT_MARKER+"1.4: val: "+val);
                break;
            case INIT:
                // For INIT, an offline run with FS gets 8100 s and an offline run without FS gets
                // 3600 s. An online run gets 1800 s, whatever the FS setting.
                if(info.getRetryBuffer().isOfflineUpgrade()) {
                    if(info.getFsEnabledFlag()){
                        val=minToSec(MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_FS_MINUTES);
                        logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_FS_MINUTES.");
                    }else{
                        val=minToSec(MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_MINUTES);
                        logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_INIT_STATE_OFFLINE_UPGRADESYSLOAD_MINUTES.");
                    }
                }else{
                    val=minToSec(MAX_TIMEOUT_INIT_STATE_ONLINE_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_INIT_STATE_ONLINE_MINUTES.");
                }
                logger.info(TAG_TIMEOUT_MARKER+"1.5: val: "+val);
                break;
            case UNDEFINED:
            case INTERNAL_ERROR:
            case NODE_INFO_RETRY:
            case UPGRADE_STATE_RETRY:
                // Retry and error markers get 30 minutes (1800 s).
                val=minToSec(MAX_TIMEOUT_ERROR_RECOVERY_MINUTES);
                logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ERROR_RECOVERY_MINUTES.");
                logger.info(TAG_TIMEOUT_MARKER+"1.0: val: "+val);
                break;
            case PING_FAIL:
                // A ping failure waits longer offline, 120 minutes (7200 s), than online, 30
                // minutes (1800 s).
                if(info.getRetryBuffer().isOfflineUpgrade()) {
                    val=minToSec(MAX_TIMEOUT_ICMP_PING_FAIL_OFFLINE_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ICMP_PING_FAIL_OFFLINE_MINUTES.");
                } else {
                    val=minToSec(MAX_TIMEOUT_ICMP_PING_FAIL_ONLINE_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ICMP_PING_FAIL_ONLINE_MINUTES.");
                }
                logger.info(TAG_TIMEOUT_MARKER+"1.6: val: "+val);
                break;
            case WAIT_IDLE_STATE:
                // Order matters here, because the patch case (68400 s) wins over the online FS
                // case (8100 s). An offline FS run without a patch monitor falls through to 3600
                // s.
                if(flagPatchFS){
                    val=minToSec(MAX_TIMEOUT_PATCH_FS_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_PATCH_FS_MINUTES.");
                }else if(!info.getRetryBuffer().isOfflineUpgrade() && info.getFsEnabledFlag()){
                    val=minToSec(MAX_TIMEOUT_PER_VM_FS_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_PER_VM_FS_MINUTES.");
                }else{
                    val=minToSec(MAX_TIMEOUT_WAIT_STATE_NO_FS_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_WAIT_STATE_NO_FS_MINUTES.");
                }
                logger.info(TAG_TIMEOUT_MARKER+"1.1: val: "+val);
                break;
            default:
                // Every current constant has its own case above, so this branch is reached only by
                // a constant that has none; it mirrors the early-return default.
                if(info.getFsEnabledFlag()){
                    val=minToSec(MAX_TIMEOUT_ALL_VM_FS_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_ALL_VM_FS_MINUTES.");
                }else{
                    val=minToSec(MAX_TIMEOUT_MINUTES);
                    logger.info(TAG_TIMEOUT_MARKER+"MAX_TIMEOUT_MINUTES.");
                }
                logger.info(TAG_TIMEOUT_MARKER+"1.7: val: "+val);
                break;
        }

        return val;
    }

    /**
     * Returns true for the 18 step markers and false for the six supplemental ones. The switch has
     * no default, so unlisted markers keep false, and a null marker throws.
     */
    public static boolean isMajorStep(Marker marker) {
        boolean flag = false;

        switch(marker){
            case NODE_0:
            case NODE_1:
            case NODE_2:
            case NODE_3:
            case NODE_4:
            case NODE_5:
            case NODE_6:
            case NODE_7:
            case PKG_DIST:
            case PRE_UPGRADE_CHECK:
            case UPGRADE_COMPLETE:
            case ABORT_CMD:
            case USER_EXIT_CMD:
            case FINISH_STATE:
            case POST_UPGRADE_STATE:
            case INIT:
            case APPLY_PATCH:
            case OFFLINE_UPGRADE_NODES_REBOOT:
                flag = true;
                break;
        }

        return flag;
    }

    /**
     * missed markers and unknown handling
     */
    public static List<Marker> getNewMarkers(List<Marker> curr, int index) {
        // Returns one entry for each position of curr from index to the end, keeping step markers
        // as they are and replacing supplemental ones. The lookback reads curr, not the output,
        // and may reach before index. For example, [INIT, PKG_DIST, PING_FAIL, NODE_0] with index
        // 2 gives [PKG_DIST, NODE_0], and an index at or past the size gives an empty list.
        List<Marker> list = new ArrayList<Marker>() ;

        for(int i=index;i<curr.size();i++) {
            Marker marker = curr.get(i);
            if(isOkMarkerType(curr.get(i))) {
                list.add(marker);
            } else {
                //using lookback history: use the nearest ok marker within the last 3 entries
                if(i>0 && isOkMarkerType(curr.get(i-1))) {
                    // The nearest earlier entry wins, so for [INIT, NODE_0, PING_FAIL] at i=2 this
                    // adds NODE_0, not INIT. When none of the earlier entries is a step marker and
                    // i is below 3, INIT is used, so [PING_FAIL] alone becomes [INIT].
                    list.add(curr.get(i-1));
                } else if(i>1 && isOkMarkerType(curr.get(i-2))) {
                    list.add(curr.get(i-2));
                } else if(i>2 && isOkMarkerType(curr.get(i-3))) {
                    list.add(curr.get(i-3));
                } else if(i==0 || i==1 || i==2) {
                    //wildcard default init
                    list.add(Marker.INIT);
                } else {
                    // With i of 3 or more and no step marker among the previous three entries, the
                    // supplemental marker is kept. For example, [PKG_DIST, PING_FAIL,
                    // WAIT_IDLE_STATE, INTERNAL_ERROR, UNDEFINED] at i=4 keeps UNDEFINED.
                    list.add(marker);
                }
            }

        }

        return list;
    }

    /**
     * Holds the same set as isMajorStep. If the two diverge, major-step checks and history cleanup
     * in getNewMarkers disagree.
     */
    private static boolean isOkMarkerType(Marker marker) {
        boolean flag = false;

        switch(marker){
            case NODE_0:
            case NODE_1:
            case NODE_2:
            case NODE_3:
            case NODE_4:
            case NODE_5:
            case NODE_6:
            case NODE_7:
            case PKG_DIST:
            case PRE_UPGRADE_CHECK:
            case UPGRADE_COMPLETE:
            case ABORT_CMD:
            case USER_EXIT_CMD:
            case FINISH_STATE:
            case POST_UPGRADE_STATE:
            case INIT:
            case APPLY_PATCH:
            case OFFLINE_UPGRADE_NODES_REBOOT:
                flag = true;
                break;
        }

        return flag;
    }

}
