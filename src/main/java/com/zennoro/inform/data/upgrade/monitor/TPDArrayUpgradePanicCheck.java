/*
 * Tracks the last known old or new software state of nodes 0 to 7 and flags a panic when a node
 * moves the wrong way for the current direction. Each updateStateDetectPanic call compares the
 * reported per-node states with mapState. With revertFlag set, an OLD node turning NEW is a panic;
 * otherwise a NEW node turning OLD is. Checks that find a panic raise panicCount and clean checks
 * reset it; isPanicFlag and getPanicNodeNum expose the result.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The TPDArrayUpgradePanicCheck detects panics from the per node
 *  upgrade state reported by the cluster.
 *  Upgrade and degrade is a per node attribute.
 *  (old->new) is upgrade. (new->old) is downgrade.
 */
public class   TPDArrayUpgradePanicCheck {
// ****************************************************************************
// Local Variables
// ****************************************************************************
    private static Logger logger = Logger.getLogger(TPDArrayUpgradePanicCheck.class);

    /**
     * Node numbers 0 to MAX_NODE_NUM - 1 are preloaded into mapState; a reported node outside that
     * range finds no entry.
     */
    private static int MAX_NODE_NUM = 8;

    /** Store the last known state for all the nodes.
     *  Required to detect degrade.
     *  nodeNum -> OldNewType ordinal.
     */
    private Map<Integer,Integer> mapState = Collections.synchronizedMap(
                new HashMap<Integer, Integer> ());

    /** State change can be forward or backward.
     * Based on information from upstream set the 
     * revert flag so that we know what to look for.
     */
    private boolean  revertFlag =  false;

    public boolean isRevertFlag() {
        return revertFlag;
    }
    public void setRevertFlag(boolean revertFlag) {
        this.revertFlag = revertFlag;
    }

private String ordtoString(Integer ordinalVal){
    if (ordinalVal == null) return "NULL";
    // The Integer is unboxed and compared with each OldNewType ordinal; an ordinal matching none
    // of the four gives INTERNAL_ERROR.
    if (ordinalVal == TPDCmdUpgradesysStateNode.OldNewType.OLD.ordinal()){
        return "OLD";
    }else if (ordinalVal == TPDCmdUpgradesysStateNode.OldNewType.NEW.ordinal()){
        return "NEW";
    }else if (ordinalVal == TPDCmdUpgradesysStateNode.OldNewType.REBOOTING.ordinal()){
        return "REBOOTING";
    }else if (ordinalVal == TPDCmdUpgradesysStateNode.OldNewType.UNDEFINED.ordinal()){
        return "UNDEFINED";
    }else return "INTERNAL_ERROR";
}

public TPDArrayUpgradePanicCheck(){

    for(int i=0; i< MAX_NODE_NUM; i++){
        // Every node starts UNDEFINED, so the first OLD or NEW report for a node is stored rather
        // than taken as a panic.
        Integer ordNum = TPDCmdUpgradesysStateNode.OldNewType.UNDEFINED.ordinal();
        mapState.put(i, ordNum);
    }

}

public synchronized void dumpStateNodes(){
    logger.info("TAG_PANIC_PROCESSING: Dumping all states/nodes");
    String val = " ";
    for(int i=0; i< MAX_NODE_NUM; i++){
        Integer stateNodeOrd  = mapState.get(i);
        val = String.format("%s [%d, %s]", val, i, ordtoString(stateNodeOrd));
    }
    logger.info("TAG_PANIC_PROCESSING: Dumping all states/nodes");
    logger.info("TAG_PANIC_PROCESSING: " + val);
}

    /**
     * Number of consecutive checks with a detected panic.
     * Panic is reported once it reaches MAX_PANIC_COUNT.
     */

    private int panicCount = 0;
    private final int MAX_PANIC_COUNT = 1;

    /**
     * Number of the last node found panicking; -1 until the first panic, and never cleared
     * afterwards.
     */
    private int panicNodeNum = -1;
    public int getPanicNodeNum() {
        return panicNodeNum;
    }
    /**
     * Counts calls that get past the early returns; it is used only to log a reset on every fifth
     * such call.
     */
    private int debugCount = 0;
public void updateStateDetectPanic(TPDCmdUpgradesysState uss){

    // Outside an upgrade, or once the post-upgrade bit is set, the panic streak is cleared and the
    // stored states are left untouched.
    if (uss.getUpgdinprog() == 0) {
        panicCount = 0;
        logger.error("TAG_PANIC_PROCESSING: No upgrade in progress");
        return;
    }
    if (uss.getPostupgrade() == 1){
        panicCount = 0;
        logger.error("TAG_PANIC_PROCESSING: NA. Postugrade bit set. ");
        return; // Not applicable
    }

    // Now look how the node state stacks with the old
    // state.

    List<TPDBaseObject> objects = uss.getNodeStateList();
    boolean panicFlag = false;
    for(TPDBaseObject obj : objects){

        TPDCmdUpgradesysStateNode stateNode = (TPDCmdUpgradesysStateNode) obj;

        Integer stateNodeOrd = mapState.get(stateNode.getNodeNum());
        // A node number with no entry ends the call at once; panicCount stays as it was, and
        // states already stored for earlier nodes in this call stay too.
        if (stateNodeOrd == null){
            logger.error("TAG_PANIC_PROCESSING: Internal Program Error. state null: node num: " + 
            stateNode.getNodeNum());
            return;
        }

        // A panic transition does not update mapState, so a node that keeps reporting the wrong
        // state panics again on every later call.
        if ((stateNodeOrd == TPDCmdUpgradesysStateNode.OldNewType.OLD.ordinal()) &&
            (stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.NEW) &&
            (revertFlag)){
            logger.error("TAG_PANIC_PROCESSING: Panic detected " + 
            stateNode.getNodeNum() +
            ". RevertFlag(true) OLD-> NEW");
            panicFlag = true;
            panicNodeNum = stateNode.getNodeNum();
        }else if ((stateNodeOrd == TPDCmdUpgradesysStateNode.OldNewType.NEW.ordinal()) &&
            (stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD) &&
            (!revertFlag)){
            // Degrade
            logger.error("TAG_PANIC_PROCESSING: Panic detected " + 
            stateNode.getNodeNum() +
            ". RevertFlag(false) NEW-> OLD");
            panicFlag = true;
            panicNodeNum = stateNode.getNodeNum();
        }else if (((stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.NEW) ||
                (stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD)) &&
                (stateNodeOrd != stateNode.getOldNewType().ordinal())
            ){
            mapState.put(stateNode.getNodeNum(), stateNode.getOldNewType().ordinal());
        }
	}
        debugCount++;
        if (panicFlag){
            // With MAX_PANIC_COUNT at 1, a single panicking check is enough for isPanicFlag, and
            // any clean check resets the streak.
            panicCount++;
            logger.info("TAG_PANIC_PROCESSING: incr count: " + panicCount);
        }else{
            if ((debugCount > 0) && (debugCount%5 == 0)){
                logger.info("TAG_PANIC_PROCESSING: reset count. debugCount: " + debugCount);
            }
            panicCount = 0;
        }
        if (isPanicFlag() == true){
            logger.error("TAG_PANIC_PROCESSING: " +
                "panicCount: " + panicCount +
                " exceeded MAX_PANIC_COUNT: " + MAX_PANIC_COUNT
                );
        }
}

public boolean isPanicFlag(){
    if (panicCount >= MAX_PANIC_COUNT) return true;
    else return false;
}



} // End of public class TPDArrayUpgradePanicCheck
