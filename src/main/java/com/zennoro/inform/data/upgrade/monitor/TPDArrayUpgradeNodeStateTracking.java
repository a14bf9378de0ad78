/*
 * Detects nodes that went missing, rebooted, went offline or left the cluster during an array
 * upgrade by comparing node lists against a start snapshot. initStartSnapshot must succeed first.
 * It fetches the node list with retries, requires an uptime on every node, and only then clears
 * disableObjFlag. After that, hasNodeRebooted and computeNodeClusterStatusMessage each pass a
 * current node list to processNodeInfoCore, which refills the shared counters under
 * lockClusterData, and then they read those counters. A current list longer than the snapshot
 * switches off all later comparisons.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeMessage;

import java.util.List;

// ----------------------------------------------------------------------------
/** The TPDArrayUpgradeNodeStateTracking is responsible for node tasks
 *  Consolidates node related tracking. Consumer of this object
 *  need not worry about details.
 */
public class   TPDArrayUpgradeNodeStateTracking {
// ****************************************************************************
// Local Variables
// ****************************************************************************
    private static Logger logger = Logger.getLogger(TPDArrayUpgradeNodeStateTracking.class);

    /**
     * Reference list that every later comparison walks; a failed fetch leaves it null.
     */
    private List<TPDControllerNode> nodeListStart = null;
    /**
     * True until initStartSnapshot captures a complete snapshot, and set true again when integrity
     * fails; while true, every comparison returns -1.
     */
    private boolean disableObjFlag       = true;
    /**
     * No code here sets this back to true, so one oversized current list stops comparisons for the
     * life of the object.
     */
    private boolean objIntegrityFlag     = true;

    /**
     * Data used to compute which node did not come back up.
     */
    private int totalNodeCount;
    /**
     * Number of start-list nodes whose uptime moved beyond the skew tolerance in the latest pass.
     */
    private int nodeRebootCount;
    private int nodeMissingCount;
    private int nodeOnlineCount;
    private int nodeInClusterCount;
    /**
     * Each missing*Num field holds the id of the last start-list node found missing, offline or
     * out of cluster in the latest pass; -1 means none was found.
     */
    private int missingNodeNum;
    private int missingOnlineNodeNum;
    private int missingClusterNodeNum;


// ****************************************************************************
// Local Methods
// ****************************************************************************

private void resetCounters(){
    // Each processNodeInfoCore pass rebuilds these from scratch, so nothing carries over between
    // passes.
    totalNodeCount      = 0;
    nodeRebootCount     = 0;
    nodeMissingCount    = 0;
    nodeOnlineCount     = 0;
    nodeInClusterCount  = 0;
    missingNodeNum          = -1;
    missingOnlineNodeNum    = -1;
    missingClusterNodeNum   = -1;
}

public TPDArrayUpgradeNodeStateTracking(){
    resetCounters();
 
}
/**
 * Prepare the snapshot by capturing start state.
 * Retries fetching the node list up to failCountMax times, sleeping
 * sleepSec seconds between attempts.
 * @param info
 * @param sleepSec
 * @param failCountMax
 * @param connCli
 * @return true if a complete start snapshot was captured
 * @throws TPDException
 */
public boolean initStartSnapshot(
        TPDArrayUpgradeInfo info,
        int sleepSec,
        int failCountMax,
        TPDCliConnectorUpgrades connCli
        ) throws TPDException{

    int failCount       = 0;
    int count           = 0;
    // Passed as timeoutSec to getNodesTimed for every fetch.
    int timeout         = 30;

    boolean snapshotFlag = false;
    while(true){
        nodeListStart = getNodesTimedWrap(connCli, timeout);
        count++;
        if (nodeListStart != null){
            snapshotFlag = true;
            break;
        }else{
            failCount++;
            // The loop makes at most failCountMax + 1 fetches; for example, failCountMax 3 gives
            // four fetches with three sleeps of sleepSec seconds between them.
            if (failCount <= failCountMax){
                try{
                    Thread.sleep(sleepSec*1000);
                }catch (InterruptedException e){
                    // An interrupted sleep is logged and the next fetch follows at once.
                    logger.error("TAG_NODE: sleep: ExceptionStack", e);
                }
            }else{
                logger.error("TAG_NODE: failCount: " + failCount +
                        " exceeds failCountMax: " + failCountMax);
                break;
            }
        }
    }
    if (snapshotFlag){
        // One node without an uptime makes the snapshot unusable, because isNodeUptimeSame
        // dereferences the start uptime; the list is kept but disableObjFlag stays true.
        for (TPDControllerNode n : nodeListStart){
            if (n.getUptime() == null){
                logger.error("n.getUptime() == null");
                snapshotFlag = false;
            }
        }
    }
    if (snapshotFlag){
        logNodeInfo(nodeListStart, "start-state");
        // Only from here on can processNodeInfoCore run its comparison.
        disableObjFlag = false;
    }
    return snapshotFlag;
}

/**
 * Fetches the node list with a timeout. Any exception is logged and
 * swallowed; null is returned in that case.
 * 
 * @param connCli
 * @param timeoutSec
 * @return the node list, or null on failure
 */
private List<TPDControllerNode> getNodesTimedWrap(
        TPDCliConnectorUpgrades connCli, 
        int timeoutSec){
    List<TPDControllerNode> nodes = null;
    // Every exception is caught, so callers see a failure only as a null return; the stack of a
    // TPDException is logged only when trace is enabled.
    try{
        logger.info("-- ** before getNodesWithTimeout");
        nodes =   connCli.getNodesTimed(timeoutSec);
        logger.info("-- ** after getNodesWithTimeout");
    }catch (TPDException ex) {
        if (logger.isTraceEnabled()) {
            logger.warn("getNodes() exception. Catch and continue. Ignore: ExceptionStack", ex);
        } else {
                logger.warn("getNodes() exception. Catch and continue. Ignore: " + ex.getMessage());
        }
    }catch(Exception ex){
        logger.error("getNodes() exception. Catch and continue. Ignore: ExceptionStack", ex);
    }
    return nodes;
}


/**
 * Largest difference between the start and current uptime values that still counts as the same
 * boot.
 */
private final int NODE_TIME_SKEW_MS = 5000;

/** 
 * Treats the node as not rebooted if its uptime differs from the start
 * snapshot by no more than NODE_TIME_SKEW_MS.
 */
private boolean isNodeUptimeSame(
        TPDControllerNode src, 
        TPDControllerNode trg
        ){

    boolean nodeTimeSameFlag = true;

    // The absolute difference tx decides. For example, t1 1000000 and t2 1003000 give tx 3000,
    // which is within 5000, so the node is not rebooted; t2 1007000 gives tx 7000 and counts as a
    // reboot.
    long t1 = src.getUptime().getTime().getTime();
    long t2 = trg.getUptime().getTime().getTime();

    long tx = 0;
    if (t2 > t1){
        tx = t2 - t1;
    }else if (t2 < t1){
        tx = t1 - t2;
    }
    if (tx > NODE_TIME_SKEW_MS){
        nodeTimeSameFlag = false;
    }

    // Any non-zero difference is logged, not only reboots, so small skews still show up in the
    // log.
    if ( (nodeTimeSameFlag == false) || (tx > 0) ){
        logger.info("TAG_NODE: reboot || skew detected. node: " +
                src.getName() + " t1:" + t1
                + " t2: " + t2
                + " tx: " + tx
                + " NODE_TIME_SKEW_MS:"  + NODE_TIME_SKEW_MS
                );
    }

    return nodeTimeSameFlag;
}

private void logNodeInfo(
        List<TPDControllerNode> nodes,
        String tag
        ){
    // A null list is logged instead of iterated, and a null uptime prints as 0.
    if (nodes == null){
        logger.info("TAG_NODE: node list null");
        return;
    }
    for(TPDControllerNode n : nodes){
        String str = String.format("name(%s) online(%b) incluster(%b) uptime(%d)",
                n.getName(),
                n.isOnline(),
                n.isInCluster(),
                (n.getUptime() != null ? n.getUptime().getTime().getTime() : 0L)
                );
        logger.info("TAG_NODE:" + tag + " " + str);
    }
}

private int processNodeInfoCore(List<TPDControllerNode> nodes){

    // Returns -1 without touching the counters, so they keep the previous pass's values; both
    // callers treat any non-zero result as no answer.
    if (nodes == null){
        logger.info("TAG_NODE: nodes == null");
        return -1;
    }

    if ( (disableObjFlag == true) ||
         (objIntegrityFlag == false)
        ) {
        logger.info("TAG_NODE: disableObjFlag: " + disableObjFlag +
                " objIntegrityFlag: " + objIntegrityFlag);
        return -1;
    }

    // Having more nodes now than at the start means the snapshot no longer describes the array, so
    // tracking is switched off. Fewer nodes is handled below as missing nodes.
    if (nodeListStart.size() < nodes.size()){
        // Fatal
        logger.error("TAG_NODE: " +
                "(fatal) nodeListStart:" + nodeListStart.size() +
                " < nodes: " + nodes.size());
        objIntegrityFlag = false;
        disableObjFlag = true;
        return -1;
    }


    resetCounters();

    // Each start node is looked up by id with a linear scan of the current list, so current nodes
    // that are not in the snapshot are ignored.
    for(TPDControllerNode src : nodeListStart){
        totalNodeCount++;

        boolean nodeFoundFlag = false;
        TPDControllerNode trg = null;
        for(TPDControllerNode tmp : nodes){
            if (src.getID() == tmp.getID()){
                nodeFoundFlag = true;
                trg = tmp;
                break;
            }
        }

        int nodeNum = (int)src.getID();
        logger.info("TAG_NODE:: src.getID():" + src.getID() + " nodeNum:" + nodeNum);
        if (nodeFoundFlag == false){
            nodeMissingCount++;
            
            // Overwritten on each miss, so when several nodes are missing, the last one in
            // start-list order is reported.
            missingNodeNum =  nodeNum ;
            logger.info("TAG_NODE: missing node id: " + src.getID() +
                " name: " + src.getName());
        }else{
            // Check uptime.
            if (trg.getUptime() == null){
                // A current node without an uptime is logged but not counted as rebooted; its
                // online and cluster state are still counted.
                logger.error("trg.getUptime()==null. Node: " + nodeNum );
            }else if (isNodeUptimeSame(src, trg) == false){
                nodeRebootCount++;
                logger.info("TAG_NODE: node reboot detected. node: "
                    + src.getName() + " nodeRebootCount: " + nodeRebootCount);
            }
                
            // A missing node adds to neither count below, so the online and in-cluster totals also
            // fall short of totalNodeCount when a node is missing.
            if (trg.isInCluster() == true){
                nodeInClusterCount++;
            }else{
                missingClusterNodeNum = nodeNum ;
            }
            if (trg.isOnline() == true){
                nodeOnlineCount++;
            }else{
                missingOnlineNodeNum = nodeNum ;
            }
        }
    }

    String str = String.format("disableObjFlag(%b) objIntegrityFlag(%b) totalNodeCount(%d) nodeRebootCount(%d) nodeMissingCount(%d) nodeOnlineCount(%d) nodeInClusterCount(%d) missingNodeNum(%d) missingOnlineNodeNum(%d) missingClusterNodeNum(%d)",
    disableObjFlag,
    objIntegrityFlag,
    totalNodeCount,
    nodeRebootCount,
    nodeMissingCount,
    nodeOnlineCount,
    nodeInClusterCount,
    missingNodeNum,
    missingOnlineNodeNum,
    missingClusterNodeNum
            );
    logger.info("TAG_NODE: " + str);
    // 0 tells callers the counters now describe the list they passed in.
    return 0;
}

/**
 * Held around each pass together with the read of its counters, so that another pass cannot change
 * them in between.
 */
private final Object lockClusterData = new Object();

/**
 * True only if some start node's uptime moved beyond the tolerance; a disabled or failed
 * comparison also gives false, so false does not prove that no node rebooted.
 */
public boolean hasNodeRebooted(
            List<TPDControllerNode> curr){

    boolean rebootFlag = false;
    synchronized(lockClusterData){
        // Ensure it is up to date.
        int rc = processNodeInfoCore(curr);
        if (rc != 0){
            return false;
        }
        if (nodeRebootCount > 0){
            rebootFlag = true;
        }
    }
    return rebootFlag;
}

/**
 * Returns a message for the first problem found, checked in the order missing, offline, out of
 * cluster, or null when all nodes are fine or no comparison ran; do-while(false) lets each check
 * break straight to the return. Example: with start nodes 0 and 1, and node 1 present but offline
 * in curr, nodeOnlineCount 1 differs from totalNodeCount 2, giving "Node missing online: 1".
 */
public TPDArrayUpgradeMessage computeNodeClusterStatusMessage(
            List<TPDControllerNode> curr){

    synchronized(lockClusterData){
        TPDArrayUpgradeMessage msg = null;

        do{ 
            // Ensure it is up to date.
            int rc = processNodeInfoCore(curr);
            if (rc != 0){
                logger.error("TAG_NODE: processNodeInfoCore() failed.");
                break;
            }
            if (nodeMissingCount > 0){
                Integer nodeNum = missingNodeNum;
                msg = new TPDArrayUpgradeMessage(
                    "Upgrade.task.error.nodeMissing",
                    "Node missing: %1",
                    new Object[] {String.valueOf(nodeNum)}
                    );
                logger.info("TAG_NODE:" + msg.getDefaultMessage());
                break;
            }

            if (nodeOnlineCount != totalNodeCount){
                Integer nodeNum = missingOnlineNodeNum;
                msg = new TPDArrayUpgradeMessage(
                    "Upgrade.task.error.nodeMissingOnline",
                    "Node missing online: %1",
                    new Object[] {String.valueOf(nodeNum)}
                    );
                break;
            }
            if (nodeInClusterCount != totalNodeCount){
                Integer nodeNum = missingClusterNodeNum;
                msg = new TPDArrayUpgradeMessage(
                        "Upgrade.task.error.nodeMissingCluster",
                        "Node missing cluster: %1",
                        new Object[] {String.valueOf(nodeNum)}
                        );
                break;
            }
            logger.info("TAG_NODE: ALL OK");
        }while(false);

        if (msg != null){
            logger.info("TAG_NODE:" + msg.getDefaultMessage());
        }

        return msg;
    }    
}



} // End of public class TPDArrayUpgradeNodeStateTracking
