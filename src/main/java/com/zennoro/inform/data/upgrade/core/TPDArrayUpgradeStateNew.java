/*
 * Turns upgrade-status command replies into the upgrade state inherited from TPDArrayUpgradeState:
 * node counters, the next and previous node numbers, and a State value.
 * upgradesysUpdateCountersForUpgradeInProgress reads a single TPDCmdUpgradesysState reply.
 * upgradesysStatus reads a list of per-node TPDCmdUpgradesysStatus replies. Each of the two update
 * methods nulls the reply field the other one fills. totalNodesCount is shared between them, and
 * the completion checks compare the stored counters against it, so one of the update methods must
 * run before those checks mean anything.
 */
package com.zennoro.inform.data.upgrade.core;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateLegacy;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateNode;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStatus;

import java.util.List;

public class TPDArrayUpgradeStateNew extends TPDArrayUpgradeState {

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeStateNew.class);

    public TPDArrayUpgradeStateNew() {
        super();
    }

    /**
     * Number of node entries in the last reply that was counted. The in-progress update resets it
     * to 0 even when the reply is not OK, while upgradesysStatus keeps it across an empty reply.
     */
    private int totalNodesCount = 0;

    @Override
    public void upgradesysUpdateCountersForUpgradeInProgress(TPDArrayUpgradeCmdHdr hdr) {
        // Reset before the response check, so a null header or a failed reply leaves
        // totalNodesCount at 0 and keeps the counters from the previous call.
        upgradesysStatus = null;
        totalNodesCount = 0;

        if (hdr != null && hdr.getResp() != null && hdr.getResp().isStateOK()) {
            // The reply's data element must be a TPDCmdUpgradesysState, otherwise this cast throws
            // ClassCastException.
            upgradesysState = (TPDCmdUpgradesysState)hdr.getDataElement();

            if (upgradesysState instanceof TPDCmdUpgradesysStateLegacy) {
                ((TPDCmdUpgradesysStateLegacy)upgradesysState).setSuccessValue();
            }
            setLastErr(upgradesysState.getLastError());
            // UNDEFINED is set first, so a null upgdinprog value returns below with the state
            // UNDEFINED and the node counters unchanged.
            setState(State.UNDEFINED);

            Integer ival = upgradesysState.getUpgdinprog();
            if (ival == null) {
                logger.fatal("getUpgradeInProgress: null");
                return;
            }
            // Maps the in-progress flag: 1 gives UPGRADING, 0 or -1 gives START, and any other
            // value, for example 2, gives FAIL.
            if (ival == 1) {
                setState(TPDArrayUpgradeState.State.UPGRADING);
            } else if (ival == 0 || ival == -1) {
                setState(TPDArrayUpgradeState.State.START);
            } else {
                setState(TPDArrayUpgradeState.State.FAIL);
            }

            ival = upgradesysState.getUnpkinprog();
            // An unpack value of -1 overrides the state chosen above, so upgdinprog 1 with
            // unpkinprog -1 gives PKG_DIST before the node checks run.
            if (ival != null && ival == -1) { // unpkgstatus == 0 is ignored
                setState(TPDArrayUpgradeState.State.PKG_DIST);
            }

            int oldVersionCount = 0;
            int unknownVersionCount = 0;
            int versionStrVersionCount = 0;
            int oldOldnewCount = 0;
            int newOldnewCount = 0;
            int rebootingOldnewCount = 0;
            int errOldnewCount = 0;
            int rebootingNodeNumber = 0;
            // Stays -1 when no node reports NEW. When several nodes report NEW, or several report
            // REBOOTING, the last one in the list wins, and rebootingNodeNumber stays 0 if none is
            // rebooting.
            int revertNodeNum = -1;

            List<TPDBaseObject> objs = upgradesysState.getNodeStateList();
            // Each entry is cast to TPDCmdUpgradesysStateNode and counted twice: once by its
            // version type and once by its old/new type.
            for (TPDBaseObject obj : objs) {
                ++totalNodesCount;
                TPDCmdUpgradesysStateNode n = (TPDCmdUpgradesysStateNode)obj;
                switch (n.getVersionTypeNode()) {
                case OLD:
                    ++oldVersionCount;
                    break;
                case UNKNOWN:
                    ++unknownVersionCount;
                    break;
                case VERSION_STR:
                    ++versionStrVersionCount;
                    break;
                }
                switch (n.getOldNewType()) {
                case OLD:
                    ++oldOldnewCount;
                    break;
                case NEW:
                    ++newOldnewCount;
                    revertNodeNum = n.getNodeNum();
                    break;
                case REBOOTING:
                    ++rebootingOldnewCount;
                    rebootingNodeNumber = n.getNodeNum();
                    break;
                }
            }
            setOldCount(oldOldnewCount);
            setNewCount(newOldnewCount);
            setRebootingCount(rebootingOldnewCount);
            setRebootingNodeNumber(rebootingNodeNumber);

            // The next node is the head of the boot order, or -1 when the list is null or empty.
            List<Integer> bootOrder = upgradesysState.getNodeBootOrder();
            if (bootOrder == null || bootOrder.size() == 0) {
                setNextNodeNum(-1);
            } else {
                setNextNodeNum(bootOrder.get(0));
            }
            setPrevNodeNum(revertNodeNum);

            // Final override from the version counts. With 4 nodes and 3 of them OLD, the state
            // becomes UPGRADING. With all 4 OLD and the state still UPGRADING, it drops to
            // PKG_DIST. Otherwise the state chosen above stands.
            if (totalNodesCount > oldVersionCount) {
                setState(TPDArrayUpgradeState.State.UPGRADING);
            } else if (getState() == TPDArrayUpgradeState.State.UPGRADING && totalNodesCount == oldVersionCount) {
                setState(TPDArrayUpgradeState.State.PKG_DIST);
            }
        }
    }

    /**
     * True only when the exit flag is set, every counted node is old, none is new or rebooting,
     * and the state is START. For example, 2 nodes that are both OLD with upgdinprog 0 pass this
     * check.
     */
    @Override
    public boolean isUpgradeCompleteCommonOperations(TPDArrayUpgradeThreadCmdCommon cmd) {
        if (cmd.isExitThreadFlag() && getOldCount() == totalNodesCount && getRebootingCount() == 0
            && getNewCount() == 0 && getState() == TPDArrayUpgradeState.State.START) {
            return true;
        }
        return false;
    }

    /**
     * Uses exactly the same rule as isUpgradeCompleteCommonOperations.
     */
    @Override
    public boolean isUpgradeCompleteUsingPatchCommand(TPDArrayUpgradeThreadCmdCommon cmd) {
        return isUpgradeCompleteCommonOperations(cmd);
    }

    @Override
    public boolean tryToRunFinishCommandForOnlineUpgrades(TPDArrayUpgradeThreadCmdCommon cmd, int nodesCount,
        int nodesClusterCount, int nodesOnlineCount) {
        // True when every node reports NEW and the caller's three node counts agree with it. For
        // example, newCount 4 with nodesCount, nodesOnlineCount and nodesClusterCount all 4 in
        // state UPGRADING passes, but one offline node (nodesOnlineCount 3) fails.
        if (cmd.isExitThreadFlag() && getOldCount() == 0 && getRebootingCount() == 0
            && getNewCount() == nodesCount && nodesCount == nodesOnlineCount && nodesCount == nodesClusterCount
            && getState() == TPDArrayUpgradeState.State.UPGRADING) {
            return true;
        }
        return false;
    }

    @Override
    public void upgradesysStatus(TPDArrayUpgradeCmdHdr hdr) {
        upgradesysState = null;

        // totalNodesCount is kept from the previous call for an empty reply and recounted from a
        // non-empty one.
        if (hdr.getResp().isStateOK()) {
            // An empty data list means no upgrade is running. A placeholder status carries the
            // message, all previously counted nodes are treated as old, and the new and rebooting
            // counters are left as they were.
            if (hdr.getResp().getDataList().size() == 0) {
                upgradesysStatus = new TPDCmdUpgradesysStatus();
                upgradesysStatus.setNodeUpgradeStateStr("System is not currently undergoing an online upgrade");
                setOldCount(totalNodesCount);
                setState(TPDArrayUpgradeState.State.START);

            } else {
                // The first element becomes upgradesysStatus, and the loop below then reads every
                // element, each cast to TPDCmdUpgradesysStatus.
                upgradesysStatus = (TPDCmdUpgradesysStatus)hdr.getDataElement();

                int oldCount = 0;
                int newCount = 0;
                int rebootingCount = 0;
                totalNodesCount = 0;

                List<TPDBaseObject> objs = hdr.getDataList();
                for (TPDBaseObject obj : objs) {
                    ++totalNodesCount;
                    TPDCmdUpgradesysStatus nodeStatus = (TPDCmdUpgradesysStatus)obj;
                    logger.info(nodeStatus.getStatus());
                    switch (nodeStatus.getNodeUpgradeState()) {
                    case OLD:
                        ++oldCount;
                        break;
                    case NEW:
                        ++newCount;
                        break;
                    case REBOOTING:
                        ++rebootingCount;
                        break;
                    }
                }
                setOldCount(oldCount);
                setNewCount(newCount);
                setRebootingCount(rebootingCount);

                String msg = String.format(
                    "totalNodesCount(%d): oldCount(%d) newCount(%d) rebootingCount(%d)\n",
                    totalNodesCount, oldCount, newCount, rebootingCount);

                // START only when every node is OLD. For example, 2 nodes both OLD gives START,
                // while 1 NEW out of 2 gives FAIL.
                if (totalNodesCount == getOldCount()) {
                    setState(State.START);
                } else {
                    setState(State.FAIL);
                }
            }
        }
    }
}
