/*
 * Offline-upgrade monitor that tightens the completion check and rewrites some markers. Each
 * isUpgradeComplete call first updates an extension counter, which is zero afterwards only if
 * isNodeRebooted returned true during that call. It then requires the base check to pass the
 * transient filter and the counter to be zero. isNodeRebooted latches nodeRebootFlag once node
 * tracking reports a reboot.
 */
package com.zennoro.inform.data.upgrade.monitor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

public class TPDArrayUpgradeMonitorOffline extends TPDArrayUpgradeMonitor {

    private Logger logger = null;

    public TPDArrayUpgradeMonitorOffline(){
        super();
        logger=Logger.getLogger(TPDArrayUpgradeMonitorOffline.class);
    }

    protected boolean isUpgradeCompleteOffline(){
        // This must run first, because it may set nodeRebootFlag through isNodeRebooted, so on the
        // call where a reboot is first seen the filter below already sees the flag as true.
        incrementOfflineUpgradeCommandTimer();
        boolean upgradeCompleteFlag = super.isUpgradeCompleteDefault();

        if (upgradeCompleteFlag) {
            logger.info("Calling: computeNodeClusterStatusMessage() ");
            nodeMissingErrorMessage = super.getInfo().getNodeTracking().computeNodeClusterStatusMessage(super.nodes);

            //a completion seen before any node reboot is treated as transient for the first few checks
            if (transientArrayStateCount < MAX_TRANSIENT_ARRAY_STATE_COUNT) {
                // This counts only complete results, up to 3. With no reboot, the first three
                // complete results become false, and the fourth logs Done but still returns false
                // while the counter is non-zero.
                transientArrayStateCount++;
                if (nodeRebootFlag) {
                    logger.info("TAG_TRANSIENT_HANDLER Skip (nodeRebootFlag True): transientArraySTateCount: "+transientArrayStateCount+" MAX_TRANSIENT_ARRAY_STATE_COUNT: "+MAX_TRANSIENT_ARRAY_STATE_COUNT);
                } else {
                    upgradeCompleteFlag = false;
                    logger.info("TAG_TRANSIENT_HANDLER Alive: transientArrayStateCount: "+transientArrayStateCount+" MAX_TRANSIENT_ARRAY_STATE_COUNT: "+MAX_TRANSIENT_ARRAY_STATE_COUNT);
                }
            } else {
                logger.info("TAG_TRANSIENT_HANDLER Done. transientArraySTateCount: "+transientArrayStateCount+" MAX_TRANSIENT_ARRAY_STATE_COUNT: "+MAX_TRANSIENT_ARRAY_STATE_COUNT);
            }
        }

        return upgradeCompleteFlag && (upgradeCompleteExtensionCount==0);
    }

    /**
     * Zero means a reboot was seen on the latest call; otherwise it grows by one per error-free
     * call, and an error only lifts it from 0 to 1.
     */
    private int upgradeCompleteExtensionCount = 0;

    protected void incrementOfflineUpgradeCommandTimer() {
        if (isNodeRebooted()) {
            upgradeCompleteExtensionCount = 0;
        }else if (!super.errorFlag) {
            upgradeCompleteExtensionCount++;
        }else if (upgradeCompleteExtensionCount == 0) {
            upgradeCompleteExtensionCount = 1;
        }

        logger.info("TAG_DELAY_OFFLINE: super.getSleepDelaySec(): " + super.getSleepDelaySec() + " upgradeCompleteExtensionCount: " + upgradeCompleteExtensionCount);
    }


    @Override
    protected boolean isUpgradeComplete() {
        return isUpgradeCompleteOffline();
    }
    @Override
    protected void processCheckpointFinalVersion() {
        super.processCheckpointFinalVersion();
    }
    @Override
    protected void processDoupdateExitStatusCoreExtDefault() {
    }
    @Override
    protected void setPingFailMarker(){
        // Ping failure is recorded as OFFLINE_UPGRADE_NODES_REBOOT, which gets 120 minutes from
        // getTimeoutSeconds, or 135 with FS enabled.
        super.setMarker(TPDArrayUpgradeMarkerUtil.Marker.OFFLINE_UPGRADE_NODES_REBOOT);
    }
    @Override
    protected void setPostUpgradeStateMarker(){
        // A latched reboot skips the node check. A null node list leaves the marker untouched
        // before isNodeRebooted can query tracking with it, and anything that is not post-upgrade
        // after a reboot falls back to PKG_DIST.
        if(nodeRebootFlag && TPDArrayUpgradeUtils.isPostUpgradeState(uss)){
            setMarker(TPDArrayUpgradeMarkerUtil.Marker.POST_UPGRADE_STATE);
        }else if(super.nodes==null){
            logger.info("super.nodes == null: leaving original marker..");
        }else if(TPDArrayUpgradeUtils.isPostUpgradeState(uss) && isNodeRebooted()){
            setMarker(TPDArrayUpgradeMarkerUtil.Marker.POST_UPGRADE_STATE);
            logger.info("offline: POST_UPGRADE_STATE");
        }else{
            setMarker(TPDArrayUpgradeMarkerUtil.Marker.PKG_DIST);
            logger.info("offline: marker rewrite: PKG_DIST");
        }
    }

    private final int MAX_TRANSIENT_ARRAY_STATE_COUNT = 3;
    private int transientArrayStateCount = 0;
    private boolean nodeRebootFlag = false;

    @Override
    protected boolean isNodeRebooted() {
        // Skipping the Tcl command counts as rebooted, which keeps the extension counter at zero.
        if(super.getCmd().isSkipTclCmd()) {
            logger.info("super.getCmd().isSkipTclCmd(): true");
            return true;
        }
        if(nodeRebootFlag) {
            logger.info("using nodeRebootFlag == true");
            return true;
        }

        TPDArrayUpgradeNodeStateTracking trk = info.getNodeTracking();
        boolean flag = trk.hasNodeRebooted(super.nodes);
        if(flag){
            nodeRebootFlag = true;
        }
        logger.info("TAG_NODE: trk.hasNodeRebootedWrap(super.nodes): "+flag);
        return flag;
    }
}
